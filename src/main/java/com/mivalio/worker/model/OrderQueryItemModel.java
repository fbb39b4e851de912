/*
 * One entry of an order-query result: a context text and a time string.
 */
package com.mivalio.worker.model;

public class OrderQueryItemModel  {
	
	public String context;
	
	public String time;

}
