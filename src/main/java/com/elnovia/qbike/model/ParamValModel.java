/*
 * Holds a single parameter string value, which is null until set.
 */
package com.elnovia.qbike.model;

/**
 * 描述：参数配置信息类
 */
public class ParamValModel {

    private String paramVal;

    public String getParamVal() {
        return paramVal;
    }

    public void setParamVal(String paramVal) {
        this.paramVal = paramVal;
    }
}
