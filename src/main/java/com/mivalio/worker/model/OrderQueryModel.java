/*
 * Order-query result with three strings and a list of entries; it does not extend the common
 * response base.
 */
package com.mivalio.worker.model;

import java.util.List;

public class OrderQueryModel {
	
	public String status;
	
	public String message;
	
	public String state;
	
	public List<OrderQueryItemModel> data;

}
