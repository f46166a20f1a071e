/*
 * Plain login result: session identifiers, deposit and real-name flags, usernames, new-customer
 * flag and account state.
 */
package com.elnovia.qbike.model;

public class LoginModel {

    public String UUID;

    public String JSESSIONID;

    public int paymentCash;// 是否交押金

    public boolean nameAuth;// 是否实名认证

    public String username;// 用户名

    public String qbaoUsername; // 用户关联账号

    public boolean isNewCustomer; // 是否新用户

    public int state; // 账户状态
}
