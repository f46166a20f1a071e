/*
 * Event object carrying a single show or hide flag, fixed at construction.
 */
package com.elnovia.qbike.model.event;

public class MsgDotStatus {
    private boolean show;

    public MsgDotStatus(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
