/*
 * One cancellation reason entry. MasterDataDto.getCloseWorkerReson scans a list of these and
 * returns txt for the first entry whose rsnId equals the requested id.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* 取消司机拟发单原因(cr_cnl_snd_ord_rsn_co)=[ver; rsn_id; txt]
*/
public class MstCrCnlSndOrdRsnCo extends BaseModel {

	/**
	 * UI selection state, set directly on the entry and starting false. The id lookup never reads
	 * it.
	 */
	public boolean isCheck = false; // 是否被选中

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    private String rsnId;

    public String getRsnId() {
        return rsnId;
    }

    public void setRsnId(String rsn_id) {
        this.rsnId = rsn_id;
    }

    private String txt;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
