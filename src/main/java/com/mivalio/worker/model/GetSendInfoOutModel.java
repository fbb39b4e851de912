/*
 * Response whose content holds a list of PushModel orders.
 */
package com.mivalio.worker.model;

import java.util.List;

public class GetSendInfoOutModel extends OutputBaseModel {

    public SubModel content;

    public class SubModel extends BaseModel{
	public List<PushModel> orders;
    }
}
