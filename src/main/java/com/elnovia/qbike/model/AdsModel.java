/*
 * Serializable ad entry holding an image path, a sort number, a target and a title. The list field
 * holds entries of the same type, so one instance can act as the container of an ad queue while
 * its elements carry the per-ad fields.
 */
package com.elnovia.qbike.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AdsModel implements Serializable {
    /**
     * Null until setList is called; there is no default list.
     */
    private ArrayList<AdsModel> list;   //广告队列数据
    private String listImgPath;         //列表图片地址
    /**
     * Unset entries read 0.
     */
    private int sort;                   //广告位排序序号
    private String targetContent;       //目标链接
    /**
     * A plain int with no range check.
     */
    private int targetType;             //目标跳转类型
    private String title;               //广告标题

    public ArrayList<AdsModel> getList() {
        return list;
    }

    public String getListImgPath() {
        return listImgPath;
    }

    public int getSort() {
        return sort;
    }

    public String getTargetContent() {
        return targetContent;
    }

    public int getTargetType() {
        return targetType;
    }

    public String getTitle() {
        return title;
    }

    public void setList(ArrayList<AdsModel> list) {
        this.list = list;
    }

    public void setListImgPath(String listImgPath) {
        this.listImgPath = listImgPath;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTargetContent(String targetContent) {
        this.targetContent = targetContent;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
