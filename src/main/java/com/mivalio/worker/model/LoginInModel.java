/*
 * Login request carrying name, ID number and uid, which is stored in ID. NON_NULL drops any of
 * these that is null from the serialized body.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LoginInModel extends InputBaseModel {

	public String name;
	public String idNo;
	public String ID;

	public LoginInModel(BigDecimal deviceVersion,
			BigDecimal lng, BigDecimal lat, String channel, String name,
			String idNo, String uid) {
		super(deviceVersion,lng, lat, channel);
		this.name = name;
		this.idNo = idNo;
		this.ID = uid;
	}
}
