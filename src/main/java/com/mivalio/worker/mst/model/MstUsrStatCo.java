/*
 * One user status entry pairing a statId string with its display txt, plus a BigDecimal ver.
 * MasterDataDto holds these in its usrStat list.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* 域：用户状态(usr_stat_co)=[stat_id; txt]
*/
public class MstUsrStatCo extends BaseModel {

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    /**
     * Kept as a String, so ids compare by exact text rather than by numeric value.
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
