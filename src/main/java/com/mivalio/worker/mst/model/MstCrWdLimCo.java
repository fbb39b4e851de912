/*
 * Holds a BigDecimal ver and a BigDecimal amt. MasterDataDto keeps one instance in crWdLim, and
 * amt keeps whatever scale it was set with.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* (cr_wd_lim_co)=[ver; amt]
*/
public class MstCrWdLimCo extends BaseModel {

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    private BigDecimal amt;

    public BigDecimal getAmt() {
        return amt;
    }

    public void setAmt(BigDecimal amt) {
        this.amt = amt;
    }
}
