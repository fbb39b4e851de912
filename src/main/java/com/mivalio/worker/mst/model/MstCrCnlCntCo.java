/*
 * Holds a BigDecimal ver and a BigDecimal dayCnlCnt, and MasterDataDto keeps one instance in
 * crCnlCnt. The setter stores the count as given with no range check, so null or negative values
 * pass through.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* (cr_cnl_cnt_co)=[ver; day_cnl_cnt]
*/
public class MstCrCnlCntCo extends BaseModel {

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    private BigDecimal dayCnlCnt;

    public BigDecimal getDayCnlCnt() {
        return dayCnlCnt;
    }

    public void setDayCnlCnt(BigDecimal day_cnl_cnt) {
        this.dayCnlCnt = day_cnl_cnt;
    }
}
