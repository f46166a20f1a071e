/*
 * Serializable holder that pairs a bike number with an integer price and an integer time value. It
 * has plain accessors only, and the units of price and time are not fixed by this class.
 */
package com.elnovia.qbike.model.find;

import java.io.Serializable;

public class BikeUnitPrice implements Serializable {
    private String bikeNum;
    private int price;
    private int time;

    public String getBikeNum() {
        return bikeNum;
    }

    public int getPrice() {
        return price;
    }

    public int getTime() {
        return time;
    }

    public void setBikeNum(String bikeNum) {
        this.bikeNum = bikeNum;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
