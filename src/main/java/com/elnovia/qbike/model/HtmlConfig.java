/*
 * Serializable settings for loading a page. Both constructors require a url, and the title is
 * optional. The dynamic-title flag starts false, cookie sync starts true, and clazz starts null.
 */
package com.elnovia.qbike.model;

import java.io.Serializable;

public class HtmlConfig implements Serializable {

    private String title;

    private String url;

    private boolean isDynamicTitle = false;

    private boolean isSyncCookie = true;

    /**
     * Raw Class type, so any class can be stored; Class itself is Serializable.
     */
    private Class clazz = null;

    /**
     * With this constructor the title stays null until setTitle is called.
     */
    public HtmlConfig(String url){
        this.url = url;
    }

    public HtmlConfig(String url, String title){
        this.url = url;
        this.title = title;
    }

    public Class getClazz() {
        return clazz;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDynamicTitle() {
        return isDynamicTitle;
    }

    public boolean isSyncCookie() {
        return isSyncCookie;
    }

    public void setClazz(Class clazz) {
        this.clazz = clazz;
    }

    public void setDynamicTitle(boolean dynamicTitle) {
        this.isDynamicTitle = dynamicTitle;
    }

    public void setSyncCookie(boolean syncCookie) {
        this.isSyncCookie = syncCookie;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
