/*
 * Paged send-record request. page is an int, so NON_NULL never omits it, and the no-argument
 * constructor sends 0.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SendRecordInModel extends InputBaseModel {

	public int page;

	public SendRecordInModel() {
		super();
	}

	public SendRecordInModel(BigDecimal deviceVersion,
			BigDecimal lng, BigDecimal lat, String channel, int page) {
		super(deviceVersion,lng, lat, channel);
		this.page = page;
	}
}
