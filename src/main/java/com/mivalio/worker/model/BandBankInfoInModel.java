/*
 * Request for binding a bank card: holder name, card number, bank ID, province and city on top of
 * the common request fields. With NON_NULL, Jackson leaves out every field that is null, so a body
 * built with the no-argument constructor sends only what was set later.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class BandBankInfoInModel extends InputBaseModel {

	public String uname;
	public String cardNo;
	public String bankId;
	public String province;
	public String city;

	public BandBankInfoInModel() {
		super();
	}

	public BandBankInfoInModel(BigDecimal deviceVersion,
			BigDecimal lng, BigDecimal lat, String channel, String uname,
			String cardNo, String bankId,String province,String city) {
		super(deviceVersion,lng, lat, channel);
		this.uname = uname;
		this.cardNo = cardNo;
		this.bankId = bankId;
		this.province = province;
		this.city = city;
	}
}
