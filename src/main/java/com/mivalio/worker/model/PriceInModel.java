/*
 * Price query request that adds the pr and cy strings given by the caller to the common request
 * fields.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

public class PriceInModel extends InputBaseModel {

	public String pr;
	public String cy;

	public PriceInModel(BigDecimal deviceVersion,BigDecimal lng, BigDecimal lat,
			String channel, String pr,String cy) {
		super(deviceVersion, lng, lat, channel);
		this.pr = pr;
		this.cy = cy;
	}
}
