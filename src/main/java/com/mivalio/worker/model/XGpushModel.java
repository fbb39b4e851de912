/*
 * Push message holding a type string and a content string.
 */
package com.mivalio.worker.model;

public class XGpushModel extends BaseModel {

	/**
	 * 推送类型
	 */
	public String type;
	public String content;

}
