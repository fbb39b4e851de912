/*
 * Response whose content describes a bound bank card: holder name, card numbers, bank ID, province
 * and city.
 */
package com.mivalio.worker.model;

public class BankInfoOutModel extends OutputBaseModel {

	public SubModel content;

	public class SubModel extends BaseModel {
		public String name; // 户名
		public String cardNo; // 卡号最后4位
		public String cardTailNo; // 银行卡
		public String bankId; // 银行ID
		public String pr; // 省
		public String city; // 城市
	}
}
