/*
 * Holds three BigDecimal values, ver, tm and cnt, each with a plain getter and setter.
 * MasterDataDto keeps a single instance in crRevOrdCnt rather than a list.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* 司机接单信息(cr_rev_ord_cnt_co)=[ver;tm;cnt]
*/
public class MstCrRevOrdCntCo extends BaseModel {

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

    private BigDecimal cnt;

    public BigDecimal getCnt() {
        return cnt;
    }

    public void setCnt(BigDecimal cnt) {
        this.cnt = cnt;
    }
}
