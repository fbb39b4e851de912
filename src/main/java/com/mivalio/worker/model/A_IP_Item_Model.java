/*
 * Holds one IP string together with a selection flag that starts unchecked.
 */
package com.mivalio.worker.model;

public class A_IP_Item_Model extends OutputBaseModel{

	public String IP;
	
	public boolean isCheck=false;

}
