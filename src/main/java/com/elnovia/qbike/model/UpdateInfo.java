/*
 * Serializable description of an available app update: download address, force flag, version and
 * text.
 */
package com.elnovia.qbike.model;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -6066738062075041743L;
    
    private String downloadUrl;     //下载地址
    /**
     * An int rather than a boolean; the meaning of each value is not defined here.
     */
    private int forceUpgrade;       //是否强制更新
    private String version;         //最新版本号
    private String desc;            //升级文案

    public String getDesc() {
        return desc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getForceUpgrade() {
        return forceUpgrade;
    }

    public String getVersion() {
        return version;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setForceUpgrade(int forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
