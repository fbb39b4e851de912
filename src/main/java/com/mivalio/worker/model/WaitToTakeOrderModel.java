/*
 * One order waiting to be taken, with order number, name, grab time, phone, coordinates, ID,
 * rtime, address and status.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

public class WaitToTakeOrderModel extends BaseModel {

	public BigDecimal order;
	public String name;
	public String grabTime;
	public String tel;
	public BigDecimal x;
	public BigDecimal y;
	public String ID;
	public long rtime;
	public String addr;
	public String stat;

	public WaitToTakeOrderModel() {
		super();
	}

	/**
	 * getX and getY return a new zero for a null coordinate without storing it, as PushModel does.
	 */
	public BigDecimal getX() {
		if (x == null) {
			return new BigDecimal(0);
		}
		return x;
	}

	public void setX(BigDecimal x) {
		this.x = x;
	}

	public BigDecimal getY() {
		if (y == null) {
			return new BigDecimal(0);
		}
		return y;
	}

	public void setY(BigDecimal y) {
		this.y = y;
	}
}
