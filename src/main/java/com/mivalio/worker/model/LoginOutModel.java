/*
 * Response whose content carries the logged-in user's profile: name, phone, icons, ID and related
 * fields.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

public class LoginOutModel extends OutputBaseModel {

	public SubModel content;

	public class SubModel extends BaseModel {
		public String name;
		public String tel;
		public BigDecimal comp;
		public String ID;
		public String idcard;
		public String icBad;
		public String largeIcon;
		public String smallIcon;
		public String stIcBad;
	}
}
