/*
 * Common fields that every response model inherits.
 */
package com.mivalio.worker.model;

import com.mivalio.worker.mst.model.MasterDataDto;

import java.math.BigDecimal;

public class OutputBaseModel extends BaseModel {
	
	/**
	 * Each new instance starts with rs pointing at the shared ResultType.OK constant;
	 * ResultType.getMsg maps the other codes to messages.
	 */
	public BigDecimal rs = ResultType.OK;
	
	public String url;
	
	public String upd;
	
	public String uf;
	
	public String msg;
	
	public String log;
	
	public MasterDataDto mst;

}
