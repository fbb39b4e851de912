/*
 * One company from the master data: a row version, numeric id, name, short code and an image path,
 * held as plain bean properties without checks.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* 公司信息(exp_comp_co)=[ver; comp_id; comp_name; comp_cd; path]
*/
public class MstExpCompCo extends BaseModel {

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    /**
     * A BigDecimal, unlike the String ids in the other master-data rows; Tools.mstStr gives it as
     * a JSON number.
     */
    private BigDecimal compId;

    public BigDecimal getCompId() {
        return compId;
    }

    public void setCompId(BigDecimal comp_id) {
        this.compId = comp_id;
    }

    private String compName;

    public String getCompName() {
        return compName;
    }

    public void setCompName(String comp_name) {
        this.compName = comp_name;
    }

    private String compCd;

    public String getCompCd() {
        return compCd;
    }

    public void setCompCd(String comp_cd) {
        this.compCd = comp_cd;
    }

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
