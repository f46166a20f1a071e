/*
 * Serializable entry for a user guide: id, sort key, name, jump type and link, all strings.
 */
package com.elnovia.qbike.model;

import java.io.Serializable;

public class UserGuideInfo implements Serializable {

    private String id;//引导id
    /**
     * A string, so it orders as text: "10" sorts before "9".
     */
    private String sort;//排序
    private String guideName;//引导名称
    /**
     * A string code with no fixed set of values here.
     */
    private String desType;//跳转类型
    private String wapUrl;//跳转链接


    public String getDesType() {
        return desType;
    }

    public String getGuideName() {
        return guideName;
    }

    public String getId() {
        return id;
    }

    public String getSort() {
        return sort;
    }

    public String getWapUrl() {
        return wapUrl;
    }

    public void setDesType(String desType) {
        this.desType = desType;
    }

    public void setGuideName(String guideName) {
        this.guideName = guideName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setWapUrl(String wapUrl) {
        this.wapUrl = wapUrl;
    }
}
