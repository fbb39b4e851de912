/*
 * Request for closing an order, with a reason ID and a free-text reason.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

public class CloseSendInModel extends InputBaseModel {

	public String ID;
	public String reasonId;
	public String reasonTxt;
	public BigDecimal order;

	public CloseSendInModel() {
		super();
	}

	/**
	 * The arguments run ID, order, reasonId, reasonTxt; swapping the two String reason arguments
	 * still compiles.
	 */
	public CloseSendInModel(BigDecimal deviceVersion,
			BigDecimal lng, BigDecimal lat, String channel, String ID,
			BigDecimal order, String reasonId,String reasonTxt) {
		super(deviceVersion,lng, lat, channel);
		this.ID = ID;
		this.order = order;
		this.reasonId = reasonId;
		this.reasonTxt = reasonTxt;
	}
}
