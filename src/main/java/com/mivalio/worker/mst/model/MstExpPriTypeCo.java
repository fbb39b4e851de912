package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* 类描述：价格说明(exp_pri_typeCo)=[ver; pri_typ_id; txt]
*/
public class MstExpPriTypeCo extends BaseModel {

	/**
	 * Selection state for the UI only. It starts false on every instance and no setter resets it.
	 */
	public boolean isCheck = false; // 是否被选中

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    private String typeId;

    public String getTypeId() {
        return typeId;
    }

    /**
     * typeId is filled from pri_typ_id and matched exactly by MasterDataDto.getPriceType.
     */
    public void setTypeId(String pri_typ_id) {
        this.typeId = pri_typ_id;
    }

    private String txt;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
    /**
     * Optional. When null or blank, getPriceType shows only txt, with no second gray line.
     */
    private String comment;//附加文本信息

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
