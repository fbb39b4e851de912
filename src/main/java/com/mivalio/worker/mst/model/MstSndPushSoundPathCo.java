/*
 * Holds the master-data sound path with its row version; both are plain bean properties, and the
 * path is stored exactly as given, with no checks.
 */
package com.mivalio.worker.mst.model;

import com.mivalio.worker.model.BaseModel;

import java.math.BigDecimal;

/**
* 拟发单推送声音地址(snd_push_sound_path_co)=[ver; path]
*/
public class MstSndPushSoundPathCo extends BaseModel {

    private BigDecimal ver;

    public BigDecimal getVer() {
        return ver;
    }

    public void setVer(BigDecimal ver) {
        this.ver = ver;
    }

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
