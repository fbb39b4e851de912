/*
 * Response whose content carries a name, address, phone and an x/y pair.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

public class AcceptOrderOutModel extends OutputBaseModel {

	public SubModel content;

	public class SubModel extends BaseModel {
		public String name, addr, tel;
		public BigDecimal x, y;
	}
}
