/*
 * Response whose content holds a balance and a list of MoneyWithdrawRecordModel entries.
 */
package com.mivalio.worker.model;

import java.math.BigDecimal;
import java.util.List;

public class MoneyOutModel extends OutputBaseModel {

	public SubModel content;

	public class SubModel extends BaseModel {

		public BigDecimal balance;
		public List<MoneyWithdrawRecordModel> list;
	}
}
