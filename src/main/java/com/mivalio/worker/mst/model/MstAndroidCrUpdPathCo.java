/*
 * Value holder for three update settings: a numeric ver, plus curVer and path as strings.
 * MasterDataDto keeps one instance in androidCrUpd.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* (android_cr_upd_path_co)=[ver; cur_ver; path]
*/
public class MstAndroidCrUpdPathCo extends BaseModel {

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    /**
     * This is a String, unlike ver, so it is stored as given with no numeric parsing.
     */
    private String curVer;

    public String getCurVer() {
        return curVer;
    }

    public void setCurVer(String cur_ver) {
        this.curVer = cur_ver;
    }

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
