/*
 * One message entry. MasterDataDto.getMsg walks its msg list and returns txt from the first entry
 * whose msgId exactly equals the requested id.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* 公共提示消息信息(message_co)=[ver; msg_id; txt]
*/
public class MstMessageCo extends BaseModel {

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    /**
     * Matched case-sensitively; when two entries share a msgId, the later one is never reached.
     */
    private String msgId;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msg_id) {
        this.msgId = msg_id;
    }

    private String txt;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

}
