/*
 * Request carrying a list of order numbers to delete.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;
import java.util.List;

public class DelSendInModel extends InputBaseModel {

	public List<BigDecimal> list;

	/**
	 * The list is stored as passed, not copied, so later changes the caller makes to it show up in
	 * this request.
	 */
	public DelSendInModel(BigDecimal deviceVersion,
			BigDecimal lng, BigDecimal lat, String channel, List<BigDecimal> list) {
		super(deviceVersion,lng, lat, channel);
		this.list = list;
	}
}
