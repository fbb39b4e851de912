/*
 * One price row: text, comment, two price amounts, a type ID and a selection flag that starts
 * false.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

public class PriceCellModel extends BaseModel {

	public String txt;
	public String comment;
	public BigDecimal firPri;
	public BigDecimal addPri;
	public String typeId;
	
	public boolean isCheck = false;
}
