/*
 * Event with a single success flag that stays false until set.
 */
package com.elnovia.qbike.model.event;

public class WxPayEvent {

    public boolean isSuccess = false;
}
