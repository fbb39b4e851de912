/*
 * Request that adds a single text field to the common device, location and channel fields.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

public class HeartUserAdressModel extends InputBaseModel {

	public String txt;

	public HeartUserAdressModel() {
		super();
	}

	/**
	 * Only this constructor stamps reqTime; the no-argument one leaves it null.
	 */
	public HeartUserAdressModel(BigDecimal deviceVersion,
			BigDecimal lng, BigDecimal lat, String channel, String txt) {
		super(deviceVersion,lng, lat, channel);
		this.txt = txt;
	}
}
