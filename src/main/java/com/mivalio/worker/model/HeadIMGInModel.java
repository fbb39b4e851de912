/*
 * Request carrying large and small icon strings. The no-argument constructor leaves the icons, the
 * location and reqTime null.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

public class HeadIMGInModel extends InputBaseModel {

	public String largeIcon;
	public String smallIcon;

	public HeadIMGInModel() {
		super();
	}

	public HeadIMGInModel(BigDecimal deviceVersion,
			BigDecimal lng, BigDecimal lat, String channel, String largeIcon,
			String smallIcon) {
		super(deviceVersion,lng, lat, channel);
		this.largeIcon = largeIcon;
		this.smallIcon = smallIcon;
	}
}
