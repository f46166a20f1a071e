/*
 * Deposit and purse balances, each stored as a long.
 */
package com.elnovia.qbike.model;

import java.io.Serializable;

public class UserAcount implements Serializable {

    public long depositBalance;// 押金
    public long purseBalance;// 余额
}
