/*
 * One entry of the wdOrdStat list. MasterDataDto.getWithdrawalStat returns txt from the first
 * entry whose statId equals the given id, or "" when none does.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* 域：提现申请单显示状态(wd_ord_stat_co)=[stat_id; txt]
*/
public class MstWdOrdStatCo extends BaseModel {

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    /**
     * If the matched entry's txt is null, that lookup returns null.
     */
    private String statId;

    public String getStatId() {
        return statId;
    }

    public void setStatId(String stat_id) {
        this.statId = stat_id;
    }

    private String txt;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
