/*
 * One page of messages: PageModel's totals plus a result list that starts empty rather than null.
 */
package com.elnovia.qbike.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageList extends PageModel implements Serializable {

    /**
     * setResult can still replace this list with null.
     */
    private ArrayList<MessageItem> result = new ArrayList<MessageItem>();

    public ArrayList<MessageItem> getResult() {
        return result;
    }

    public void setResult(ArrayList<MessageItem> result) {
        this.result = result;
    }

}
