/*
 * Serializable reservation record holding a bike number and an integer time left. It has accessors
 * only, with no countdown logic in this class.
 */
package com.elnovia.qbike.model.find;

import java.io.Serializable;

public class ReserveBike implements Serializable {
    private String bikeNum;
    private int timeLeft;

    public String getBikeNum() {
        return bikeNum;
    }

    public int getTimeLeft() {
        return timeLeft;
    }

    public void setBikeNum(String bikeNum) {
        this.bikeNum = bikeNum;
    }

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }
}
