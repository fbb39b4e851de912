/*
 * Holds a BigDecimal ver and a BigDecimal days count. MasterDataDto keeps one instance in
 * crSndOrdSaveDays, and days is stored without rounding or range checks.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* (cr_snd_ord_save_days_co)=[ver; days]
*/
public class MstCrSndOrdSaveDaysCo extends BaseModel {

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    private BigDecimal days;

    public BigDecimal getDays() {
        return days;
    }

    public void setDays(BigDecimal days) {
        this.days = days;
    }
}
