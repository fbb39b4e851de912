/*
 * Quote request for an order: the uid is stored as ID, along with the order number, price, weight
 * and type.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

public class SendOrderPriceInModel extends InputBaseModel {

	public String ID;
	public BigDecimal order;
	public BigDecimal price;
	public BigDecimal weight;
	public String type;



	/**
	 * The three BigDecimal arguments run order, price, weight; swapping any two of them still
	 * compiles.
	 */
	public SendOrderPriceInModel(BigDecimal deviceVersion,
			BigDecimal lng, BigDecimal lat, String channel, String uid,
			BigDecimal order, BigDecimal price,BigDecimal weight,String type) {
		super(deviceVersion,lng, lat, channel);
		this.ID = uid;
		this.order = order;
		this.price = price;
		this.weight = weight;
		this.type=type;
	}
}
