/*
 * User-info request carrying crId. NON_NULL leaves crId out of the body when it is null, as it is
 * after the no-argument constructor.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UserInfoInModel extends InputBaseModel {

	public String crId;

	public UserInfoInModel() {
		super();
	}

	public UserInfoInModel(BigDecimal deviceVersion,
			BigDecimal lng, BigDecimal lat, String channel, String crId) {
		super(deviceVersion,lng, lat, channel);
		this.crId = crId;
	}
}
