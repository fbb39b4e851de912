/*
 * Request body for accepting an order. It adds the order's ID, number and address to the common
 * device, location and channel fields.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

public class AcceptOrderInModel extends InputBaseModel {
    
    public String addr;
    public BigDecimal order;
    public String ID;
    
    /**
     * The uid argument is stored in ID, and addr comes after order in the argument list.
     */
    public AcceptOrderInModel(BigDecimal deviceVersion,BigDecimal lng, BigDecimal lat,
	    String channel,String uid,   BigDecimal order,String addr) {
	super(deviceVersion,lng, lat, channel);
	this.ID = uid;
	this.order = order;
	this.addr=addr;
    }
    
}
