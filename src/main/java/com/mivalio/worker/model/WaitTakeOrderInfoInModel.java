/*
 * Request listing order numbers.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;
import java.util.List;

public class WaitTakeOrderInfoInModel extends InputBaseModel {

    public List<BigDecimal> orders;

    public WaitTakeOrderInfoInModel() {
	super();
    }

    /**
     * The list is kept by reference; the no-argument constructor leaves it null.
     */
    public WaitTakeOrderInfoInModel(BigDecimal deviceVersion,
	    BigDecimal lng, BigDecimal lat, String channel,
	    List<BigDecimal> orders) {
	super(deviceVersion,lng, lat, channel);
	this.orders = orders;
    }
}
