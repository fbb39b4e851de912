/*
 * Holds a BigDecimal tm and ver with plain accessors. MasterDataDto keeps one instance in
 * keepHeartTime, and this class attaches no unit or default to tm.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
 * 司机在线状态发送心跳间隔限制(keepHeartTimeCo1)=[ver; tm]
 */
public class MstKeepOlHeartTimeCo extends BaseModel {

    private BigDecimal tm;

    public BigDecimal getTm() {
        return tm;
    }

    public void setTm(BigDecimal tm) {
        this.tm = tm;
    }

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

}
