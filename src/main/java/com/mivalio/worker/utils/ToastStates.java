/*
 * Lists four toast kinds as enum constants with no fields or behaviour.
 */
package com.mivalio.worker.utils;

public enum ToastStates {

	Error(), Warning(), Suceess(), Smile();
}
