/*
 * Holds two BigDecimal settings, ver and tm, read through plain accessors. MasterDataDto keeps one
 * instance in crAutoRejTm, and nothing here checks or converts either value.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* (cr_auto_rej_tm_co)=[ver; tm]
*/
public class MstCrAutoRejTimeCo extends BaseModel {

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    private BigDecimal tm;

    public BigDecimal getTm() {
        return tm;
    }

    public void setTm(BigDecimal tm) {
        this.tm = tm;
    }
}
