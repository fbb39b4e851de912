/*
 * Holds version settings: a BigDecimal ver plus curVer and updFlg as strings. MasterDataDto keeps
 * one instance in crVer.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* (cr_ver_co)=[ver; cur_ver; upd_flg]
*/
public class MstCrVerCo extends BaseModel {

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    private String curVer;

    public String getCurVer() {
        return curVer;
    }

    public void setCurVer(String cur_ver) {
        this.curVer = cur_ver;
    }

    /**
     * This is a String, not a boolean, and this class stores it as given without interpreting it.
     */
    private String updFlg;

    public String getUpdFlg() {
        return updFlg;
    }

    public void setUpdFlg(String upd_flg) {
        this.updFlg = upd_flg;
    }
}
