package com.mivalio.worker.model;

import java.math.BigDecimal;

public class MoneyWithdrawRecordModel extends BaseModel{
	/**
	 * 描述
	 */
	public String txt;
	/**
	 * 金额
	 */
	public BigDecimal amt;
	/**
	 * 状态
	 */
	public String stat;
	
	/**
	 * No accessor pair; read and write it through the field directly.
	 */
	public String inOutFlg;
	
	/**
	 * 类型
	 */
	public String typeId;
	/**
	 * 时间
	 */
	public String tm;
	/**
	 * Whether the record's note is shown; the list keeps it here, not in a recycled row view.
	 */
	public boolean isShow = false;
	/**
	 * These accessors just read and write the public fields, so both routes share state.
	 */
	public String getTxt() {
		return txt;
	}
	public void setTxt(String txt) {
		this.txt = txt;
	}
	public BigDecimal getAmt() {
		return amt;
	}
	public void setAmt(BigDecimal amt) {
		this.amt = amt;
	}
	public String getStat() {
		return stat;
	}
	public void setStat(String stat) {
		this.stat = stat;
	}
	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	public String getTm() {
		return tm;
	}
	public void setTm(String tm) {
		this.tm = tm;
	}
}
