/*
 * Serializable summary shown after a return: lock status, distance, order, cost, time, balance and
 * callback flag.
 */
package com.elnovia.qbike.model;

import java.io.Serializable;

public class ReturnCartInfo implements Serializable {

    public int lockStatus;//车辆锁

    //骑行距离
    public int distance;

    //订单号
    public String orderId;

    //骑行花费
    public int cost;

    //骑行时间
    public int useTime;

    //显示余额
    public int purseBalance;

    public int isCallback;

    public String orderKey;
}
