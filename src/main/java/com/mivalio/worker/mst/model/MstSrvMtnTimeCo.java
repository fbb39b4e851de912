/*
 * One service-maintenance record from the master data: a row version, three time values and a
 * message, all stored as given.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* 服务维护时间(srv_mtn_co)=[ver; bd_tm; smd_tm; ed_tm; msg]
*/
public class MstSrvMtnTimeCo extends BaseModel {

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    /**
     * The three time fields are plain Strings; no format is parsed or checked here, so comparing
     * them is left to callers.
     */
    private String bdTm;

    public String getBdTm() {
        return bdTm;
    }

    public void setBdTm(String bd_tm) {
        this.bdTm = bd_tm;
    }

    private String smdTm;

    public String getSmdTm() {
        return smdTm;
    }

    public void setSmdTm(String smd_tm) {
        this.smdTm = smd_tm;
    }

    private String edTm;

    public String getEdTm() {
        return edTm;
    }

    public void setEdTm(String ed_tm) {
        this.edTm = ed_tm;
    }

    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
