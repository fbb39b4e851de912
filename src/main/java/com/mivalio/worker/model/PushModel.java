/*
 * One order as pushed or listed, with ID, number, coordinates, address, distance, price, goods
 * fields and a display flag. Only some of the fields have accessors; the rest are read directly.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

public class PushModel extends BaseModel {

	/**
	 * 订单唯一ID
	 */
	public String ID;
	/**
	 * 订单号
	 */
	public BigDecimal order;
	/**
	 * 经度
	 */
	public BigDecimal x;
	/**
	 * 纬度
	 */
	public BigDecimal y;
	/**
	 * 地址
	 */
	public String addr;

	public int id;

	/**
	 * 距离快递员的直线距离
	 */
	public BigDecimal distance;

	/**
	 * 订单报价
	 */
	public BigDecimal price;
	
	/**
	 * 商品价值
	 */
	public String R;
	/**
	 * 订单信息
	 */
	public String r;
	
	/**
	 * 商品类型
	 */
	public String type;
	
	//表示是查看商家还是买家，标志位
	public boolean isSeeMap = false;	

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public BigDecimal getOrder() {
		return order;
	}

	public void setOrder(BigDecimal order) {
		this.order = order;
	}

	/**
	 * Returns a fresh zero when x is null without storing it, so the field stays null and each
	 * call creates a new value; a missing coordinate therefore reads as 0 here.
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

	/**
	 * Applies the same null-to-zero rule as getX.
	 */
	public BigDecimal getY() {
		if (y == null) {
			return new BigDecimal(0);
		}
		return y;
	}

	public void setY(BigDecimal y) {
		this.y = y;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public BigDecimal getDistance() {
		return distance;
	}

	public void setDistance(BigDecimal distance) {
		this.distance = distance;
	}

	
}
