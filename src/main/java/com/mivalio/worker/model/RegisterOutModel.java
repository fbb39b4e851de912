/*
 * Response whose content returns an ID and an icBad string.
 */
package com.mivalio.worker.model;

public class RegisterOutModel extends OutputBaseModel {

	public SubModel content;

	public class SubModel extends BaseModel {
		public String ID;
		public String icBad;
	}
}
