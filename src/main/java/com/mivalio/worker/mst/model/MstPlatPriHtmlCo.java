/*
 * Holds a BigDecimal ver and an htmlTxt string with plain accessors.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
 * 平台服务费收费说明页面(plat_pri_html_co)=[ver; html_txt]
 */
public class MstPlatPriHtmlCo extends BaseModel {

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    private String htmlTxt;

    public String getHtmlTxt() {
        return htmlTxt;
    }

    /**
     * Stores the markup string as given; nothing here parses or escapes it.
     */
    public void setHtmlTxt(String html_txt) {
        this.htmlTxt = html_txt;
    }
}
