/*
 * One income type from the master data: a row version, type id and display text as plain bean
 * properties.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* 收入类型(income_type_co)=[ver; income_type; income_type_txt]
*/
public class MstIncomeTypeCo extends BaseModel {

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    private String typeId;

    public String getTypeId() {
        return typeId;
    }

    /**
     * Jackson maps the JSON key typeId through this setter's name; the parameter name income_type
     * is not used.
     */
    public void setTypeId(String income_type) {
        this.typeId = income_type;
    }

    private String txt;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String income_type_txt) {
        this.txt = income_type_txt;
    }
}
