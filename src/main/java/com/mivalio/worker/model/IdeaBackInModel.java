/*
 * Feedback request carrying one text field. With NON_NULL, a null txt is left out of the
 * serialized body rather than sent as null.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class IdeaBackInModel extends InputBaseModel {

	public String txt;

	public IdeaBackInModel() {
		super();
	}

	public IdeaBackInModel(BigDecimal deviceVersion,
			BigDecimal lng, BigDecimal lat, String channel, String txt) {
		super(deviceVersion, lng, lat, channel);
		this.txt = txt;
	}
}
