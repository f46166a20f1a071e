/*
 * Wraps one integer payment state; only a getter exists, so the value is filled reflectively.
 */
package com.elnovia.qbike.model;

/**
 * 订单支付状态，2为已支付
 */
public class PayStateModel {
    private int state;

    public int getState() {
        return state;
    }
}
