/*
 * One send record: name, address, grab time, status, price, order number and a selection flag that
 * starts false.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

public class SendSimpleModel extends BaseModel {

	public String name;
	public String addr;
	public String grabTime;
	public String stat;
	public BigDecimal pri;
	public String ordNo;
	
	public boolean isCheck = false;

}
