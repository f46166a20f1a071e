package com.elnovia.qbike.model.event;

//开锁成功
public class OpenLockSuccess {
}
