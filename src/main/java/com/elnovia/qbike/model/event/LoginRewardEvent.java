package com.elnovia.qbike.model.event;

/**
 * 登陆奖励
 */
public class LoginRewardEvent {
}
