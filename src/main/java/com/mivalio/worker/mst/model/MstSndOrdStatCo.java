/*
 * One status entry of the sndOrdStat list. MasterDataDto.getSendState returns txt from the first
 * entry whose statId equals the given id.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* 司机（出租车）订单列表状态(snd_ord_stat_co)=[stat_id; txt]
*/
public class MstSndOrdStatCo extends BaseModel {

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    /**
     * Compared with String.equals, so "01" and "1" are different ids.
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
