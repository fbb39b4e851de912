/*
 * One expense type from the master data: a row version, type id and display text, kept as plain
 * bean properties.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* 支出类型(cr_cut_payment_type_co)=[ver; cut_pay_typ; cut_pay_typ_txt]
*/
public class MstCrCutPaymentTypeCo extends BaseModel {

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
     * The JSON property is typeId, named after this setter, not after the parameter cut_pay_typ.
     */
    public void setTypeId(String cut_pay_typ) {
        this.typeId = cut_pay_typ;
    }

    private String txt;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String cut_pay_typ_txt) {
        this.txt = cut_pay_typ_txt;
    }
}
