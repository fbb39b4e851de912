/*
 * Holds a BigDecimal ver and tm with plain accessors. MasterDataDto keeps one instance in
 * sndOrdCnlTm, and both values are returned exactly as last set.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* 拟发单被司机或用户取消或系统自动拒单后，此单进入此tm内不可取出(snd_ord_cnl_tm_co)=[ver;tm]
*/
public class MstSndOrdCnlTimeCo extends BaseModel {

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
