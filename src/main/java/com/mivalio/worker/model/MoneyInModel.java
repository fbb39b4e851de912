/*
 * Paged money-record request. page is a primitive int, so NON_NULL never drops it, and the
 * no-argument constructor sends page 0.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MoneyInModel extends InputBaseModel {

	public int page;

	public MoneyInModel() {
		super();
	}

	public MoneyInModel(BigDecimal deviceVersion,
			BigDecimal lng, BigDecimal lat, String channel, int page) {
		super(deviceVersion,lng, lat, channel);
		this.page = page;
	}
}
