/*
 * Work-status request carrying workFlg. NON_NULL drops workFlg from the body when it is null.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class WorkInModel extends InputBaseModel {

	public String workFlg;

	public WorkInModel(BigDecimal deviceVersion,
			BigDecimal lng, BigDecimal lat, String channel, String workFlg) {
		super(deviceVersion,lng, lat, channel);
		this.workFlg = workFlg;
	}
}
