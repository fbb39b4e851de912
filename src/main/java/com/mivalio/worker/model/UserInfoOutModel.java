/*
 * Response whose content carries counts, identity, contact, icon and score fields for one user.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

public class UserInfoOutModel extends OutputBaseModel {

	public SubModel content;

	public class SubModel extends BaseModel {
		public BigDecimal comp;
		public BigDecimal grabOrdCnt;
		public BigDecimal cnlOrdCnt;
		public String idNo;
		public String name;
		public String addr;
		public String tel;
		public String largeIcon;
		public String smallIcon;
		public BigDecimal speed;
		public BigDecimal attitude;
		public BigDecimal grade;
		public String stTel;
	}
}
