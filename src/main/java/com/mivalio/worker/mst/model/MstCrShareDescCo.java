/*
 * Holds share text as title and txt strings, plus a BigDecimal ver. MasterDataDto keeps one
 * instance in crShareDesc, and nothing here joins or formats the two strings.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* (cr_share_desc_co)=[ver; title; txt]
*/
public class MstCrShareDescCo extends BaseModel {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    private String txt;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
