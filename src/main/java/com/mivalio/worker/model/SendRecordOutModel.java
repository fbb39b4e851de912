/*
 * Response whose content holds a list of SendSimpleModel records.
 */
package com.mivalio.worker.model;

import java.util.List;

public class SendRecordOutModel extends OutputBaseModel {

	public SubModel content;

	public class SubModel extends BaseModel {
		public List<SendSimpleModel> list;
	}

}
