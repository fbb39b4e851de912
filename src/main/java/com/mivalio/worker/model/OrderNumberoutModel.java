/*
 * Response whose content carries a single count, cnt.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

public class OrderNumberoutModel extends OutputBaseModel {

    public SubModel content;

    public class SubModel extends BaseModel {

	public BigDecimal cnt;
    }
}
