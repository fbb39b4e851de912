/*
 * Response whose content returns a single order number.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

public class DeletOrderOutModel extends OutputBaseModel {

	public SubModel content;

	public class SubModel extends BaseModel {
		public BigDecimal order;
	}
}
