/*
 * Trip detail whose fields start as 0 or "", never null unless reassigned.
 */
package com.elnovia.qbike.model;

import java.io.Serializable;

public class TripDetailInfo implements Serializable {

    public int distance = 0;
    public String bikeId = "";
    public String userMobile = "";
    public String headPortrait = "";
    public String points = "";
    public int useTime = 0;
}
