/*
 * One selectable bank from the master data: a row version plus id, display name and image path,
 * all set and read through plain bean accessors with no checks.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* 客户端可供选择的银行信息(bank_inf_co)=[ver; bank_id; bank_name; path]
*/
public class MstBankInfoCo extends BaseModel {

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    private String bankId;

    public String getBankId() {
        return bankId;
    }

    /**
     * Jackson takes the property name from the setter, bankId; the parameter name bank_id plays no
     * part.
     */
    public void setBankId(String bank_id) {
        this.bankId = bank_id;
    }

    private String bankName;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bank_name) {
        this.bankName = bank_name;
    }

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
