/*
 * Declares an empty class with no fields or methods.
 */
package com.mivalio.worker.utils;

public class SoundTool {
}
