/*
 * User profile mapped by the xUtils db annotation to the table "user".
 */
package com.elnovia.qbike.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Table;

@Table(name = "user", onCreated = "")
public class UserInfo implements Serializable {

    public String mobile;

    public String headPortrait;

    public String nickName;

    public boolean nameAuth;// 是否实名认证

    public boolean newCustomer; // 是否是新客

    public int paymentCash;

    /**
     * Starts as an empty list, not null.
     */
    public List<String> roles = new ArrayList<>();//储存TAG标签

    /**
     * This field and the two below are strings that default to "0", so they read as zero before
     * any data arrives.
     */
    public String creditScore= "0";

    public String ridingKilometres = "0";

    public String ridingTime = "0";
}
