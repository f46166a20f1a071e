/*
 * Push message payload made of an int type, a MessageItem, an order key and an int use-bike
 * result, with four predefined type values.
 */
package com.elnovia.qbike.model.push;

import com.elnovia.qbike.model.MessageItem;

public class PushMessageInfo {
    /**
     * The type constants are Strings while the type field is an int, so comparing them needs a
     * conversion; for example, Integer.parseInt(PUSH_TYPE_UNLOCK) gives 1.
     */
    public final static String PUSH_TYPE_UNLOCK = "1";
    public final static String PUSH_TYPE_RETURN_BIKE = "2";
    public final static String PUSH_TYPE_SYSTEM = "3";
    public final static String PUSH_TYPE_ACTIVITY = "4";
    private int type;
    private MessageItem messageItem;
    private String orderKey;
    private int useBikeResult;

    public MessageItem getMessageItem() {
        return messageItem;
    }

    public String getOrderKey() {
        return orderKey;
    }

    public int getType() {
        return type;
    }

    public int getUseBikeResult() {
        return useBikeResult;
    }

    public void setMessageItem(MessageItem messageItem) {
        this.messageItem = messageItem;
    }

    public void setOrderKey(String orderKey) {
        this.orderKey = orderKey;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUseBikeResult(int useBikeResult) {
        this.useBikeResult = useBikeResult;
    }
}
