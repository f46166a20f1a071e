/*
 * Event carrying a UUID string and a login flag that defaults to false.
 */
package com.elnovia.qbike.model.event;

public class QbaoLoginEvent {
    public String UUID;
    public boolean isLogin = false;
}
