/*
 * Result codes that a response carries in its rs field, plus a lookup that turns a code into a
 * message for the user.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;

public class ResultType {
	public static final BigDecimal OK = new BigDecimal("0");
	public static final BigDecimal SYS_ERR = new BigDecimal("1");// 系统异常
	public static final BigDecimal APP_ERR = new BigDecimal("2");// 应用内异常
	public static final BigDecimal USR_ERR = new BigDecimal("3");// 用户异常
	public static final BigDecimal ERR_NOTLOGGED_IN = new BigDecimal("4");// 未登录
	public static final BigDecimal ERR_IC = new BigDecimal("5");// 验证码异常

	/**
	 * Uses BigDecimal.equals, which also compares scale. A code of 1 matches SYS_ERR, but 1.0 does
	 * not and yields the empty string, as do OK, null and any unknown code.
	 */
	public static String getMsg(BigDecimal resultType) {
		String msg = "";
		if(SYS_ERR.equals(resultType)){
			msg = "系统异常";
		}else if(APP_ERR.equals(resultType)){
			msg = "业务异常";
		}else if(USR_ERR.equals(resultType)){
			msg = "用户异常，重新登录";
		}else if(ERR_NOTLOGGED_IN.equals(resultType)){
			msg = "未登录";
		}
		else if(ERR_IC.equals(resultType)){
			msg = " 验证码异常，需要重新获取验证码，重新登录";
		}else{
			msg = "";
		}
		return msg;
	}
}
