/*
 * Registration request carrying an account, ic, a company ID and a company number.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

public class RegisterInModel extends InputBaseModel {

	public BigDecimal compId;
	public String account;
	public String compNo;
	public String ic;

	/**
	 * The arguments run account, ic, compId, compNo, which differs from the field order.
	 */
	public RegisterInModel(BigDecimal deviceVersion,
			BigDecimal lng, BigDecimal lat, String channel, String account, String ic,
			BigDecimal compId, String compNo) {
		super(deviceVersion,lng, lat, channel);
		this.account = account;
		this.ic = ic;
		this.compId = compId;
		this.compNo = compNo;
	}
}
