/*
 * Payment parameters, all held as strings. There is no constructor, so a new instance has every
 * field null. Only payGateway and paySuccessUrl have setters, so the other fields can be set from
 * outside only by reflection.
 */
package com.elnovia.qbike.model;

public class PayData {

    /**
     * No setter exists for this field or for the ten other fields before paySuccessUrl, except
     * payGateway.
     */
    private String bizOrderNo;
    private String payGateway;
    private String payTradeNo;
    private String signString;
    private String noncestr;
    private String timestamp;
    private String partnerid;
    private String prepayid;
    private String packageValue;

    private String appid;
    private String sign;

    /**
     * Settable, unlike most of the fields above.
     */
    private String paySuccessUrl;

    public String getAppid() {
        return appid;
    }

    public String getBizOrderNo() {
        return bizOrderNo;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPayGateway() {
        return payGateway;
    }

    public String getPaySuccessUrl() {
        return paySuccessUrl;
    }

    public String getPayTradeNo() {
        return payTradeNo;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getSign() {
        return sign;
    }

    public String getSignString() {
        return signString;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setPayGateway(String payGateway) {
        this.payGateway = payGateway;
    }

    public void setPaySuccessUrl(String paySuccessUrl) {
        this.paySuccessUrl = paySuccessUrl;
    }
}
