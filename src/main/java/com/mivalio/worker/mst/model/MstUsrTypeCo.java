/*
 * One user type from the master data: a row version, type id and display text, held as plain bean
 * properties.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* 用户类型信息(usr_type_co)=[ver; usr_typ_id; txt]
*/
public class MstUsrTypeCo extends BaseModel {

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
     * The property name typeId comes from the setter; the parameter name usr_typ_id does not
     * affect mapping.
     */
    public void setTypeId(String usr_typ_id) {
        this.typeId = usr_typ_id;
    }

    private String txt;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
