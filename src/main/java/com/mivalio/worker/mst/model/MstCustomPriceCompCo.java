/*
 * One entry of the customComp list, holding a ver and a compId. MasterDataDto.isKuaidiCompany
 * matches compId with compareTo, so a scale difference such as 5 versus 5.0 does not matter.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* 专车、综合订单的公司列表(custom_price_comp_co)=[ver; comp_id...]
*/
public class MstCustomPriceCompCo extends BaseModel {

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    private BigDecimal compId;

    public BigDecimal getCompId() {
        return compId;
    }

    public void setCompId(BigDecimal comp_id) {
        this.compId = comp_id;
    }
}
