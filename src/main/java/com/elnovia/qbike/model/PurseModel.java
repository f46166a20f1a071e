/*
 * Wallet transaction record that carries both codes and their display texts. The result field
 * holds records of the same type, so one instance can wrap a list while its elements carry the
 * per-transaction fields.
 */
package com.elnovia.qbike.model;

import java.util.ArrayList;

public class PurseModel {
    /**
     * A long, unlike the int money fields in UserBikeStatus; no unit is stated here.
     */
    private long amount;
    /**
     * bizType is an int code, while state below is a String code; each has a matching text field
     * for display.
     */
    private int bizType;
    private String bizTypeText;
    private String channel;
    private String channelText;
    private String payTradeNo;
    /**
     * A String code, unlike the int bizType, so it is compared as text.
     */
    private String state;
    private String stateText;
    /**
     * A long value with no unit stated here.
     */
    private long transTime;

    /**
     * Package-private with no initializer, so it is null until setResult is called. Classes in the
     * same package can also read or write it directly without the accessors.
     */
    ArrayList<PurseModel> result;


    public long getAmount() {
        return amount;
    }

    public int getBizType() {
        return bizType;
    }

    public String getBizTypeText() {
        return bizTypeText;
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelText() {
        return channelText;
    }

    public String getPayTradeNo() {
        return payTradeNo;
    }

    public ArrayList<PurseModel> getResult() {
        return result;
    }

    public String getState() {
        return state;
    }

    public String getStateText() {
        return stateText;
    }

    public long getTransTime() {
        return transTime;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public void setBizTypeText(String bizTypeText) {
        this.bizTypeText = bizTypeText;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setChannelText(String channelText) {
        this.channelText = channelText;
    }

    public void setPayTradeNo(String payTradeNo) {
        this.payTradeNo = payTradeNo;
    }

    public void setResult(ArrayList<PurseModel> result) {
        this.result = result;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStateText(String stateText) {
        this.stateText = stateText;
    }

    public void setTransTime(long transTime) {
        this.transTime = transTime;
    }

}
