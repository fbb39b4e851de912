/*
 * Holds a BigDecimal ver and tm with plain accessors. MasterDataDto keeps one instance in
 * crReRevOrdTm, and both values are stored exactly as set.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* (cr_re_rev_ord_tm_co)=[ver; tm]
*/
public class MstCrReRevOrdTimeCo extends BaseModel {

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
