package com.elnovia.qbike.model.event;

/**
 * 用户退出登录事件
 */
public class LoginOut {
}
