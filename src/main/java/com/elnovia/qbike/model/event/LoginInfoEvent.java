/*
 * Event carrying whether the user is logged in, plus a LoginModel.
 */
package com.elnovia.qbike.model.event;

import com.elnovia.qbike.model.LoginModel;

public class LoginInfoEvent {
    public boolean isLogin;
    public LoginModel model;
}
