/*
 * Serializable message record with three type constants. messageType starts at MSG_TYPE_ALL (-1),
 * so an item that is never given a type reads as the "all" value. getPushTime never returns null
 * or empty. Setters accept any value, and the constants are not enforced.
 */
package com.elnovia.qbike.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 消息表基础model
 */
public class MessageItem implements Serializable {

    /**
     * -1 falls outside the stored types 3 and 4, so it can stand for "no filter".
     */
    public static final int MSG_TYPE_ALL = -1;
    public static final int MSG_TYPE_SYSTEM = 3;
    public static final int MSG_TYPE_ACTIVITY = 4;

    private String id;  //消息id
    private String pushTime; //消息推送时间

    private String title;//消息标题

    private String content; //消息正文

    private String contentSummary;//消息摘要

    private String messageImg;//消息图片

    /**
     * setMessageType does not check the value against these constants.
     */
    private int messageType = MSG_TYPE_ALL;//消息类型

    public String getContent() {
        return content;
    }

    public String getContentSummary() {
        return contentSummary;
    }

    public String getId() {
        return id;
    }

    public String getMessageImg() {
        return messageImg;
    }

    public int getMessageType() {
        return messageType;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either returns "0". For example, null
     * gives "0" and "123" gives "123".
     */
    public String getPushTime() {
        return TextUtils.isEmpty(pushTime) ? "0" : pushTime;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentSummary(String contentSummary) {
        this.contentSummary = contentSummary;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessageImg(String messageImg) {
        this.messageImg = messageImg;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
