/*
 * Response whose content holds a list of WaitToTakeOrderModel orders.
 */
package com.mivalio.worker.model;

import java.util.List;

public class WaitTakeOutModel extends OutputBaseModel {

	public SubModel content;

	public class SubModel extends BaseModel {
		
		public List<WaitToTakeOrderModel> list;
	}
}
