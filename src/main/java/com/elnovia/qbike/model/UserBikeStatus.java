/*
 * Serializable snapshot of the user's ride: bike number, order counts, ride distance, time and
 * cost, time left, balance and two status codes. Position data sits in the nested Reserve class,
 * whose coordinates are strings. Every field is private and has a getter and a setter, with no
 * validation.
 */
package com.elnovia.qbike.model;

import java.io.Serializable;

public class UserBikeStatus implements Serializable {

    private String bikeNum;//车牌号
    /**
     * maxCount and leftCount are independent ints; nothing here keeps leftCount at or below
     * maxCount.
     */
    private int maxCount;//最大订单数
    private int leftCount;//剩余订单数
    /**
     * Null until setPositions is called, so callers must check it before reading coordinates.
     */
    private Reserve positions;//位置预留字段
    private int distance;//骑行距离
    private int useTime;//骑行时间
    private int cost;//骑行花费
    /**
     * No unit is stated here; the value is stored as given.
     */
    private int timeLeft;//距离订单超时还剩多少时间
    /**
     * An int here, while UserAcount stores purseBalance as a long.
     */
    private int balance;//余额
    /**
     * userStatus and rejectedStatus are raw int codes; their meanings are not defined in this
     * class.
     */
    private int userStatus;// 用户状态
    private int rejectedStatus;// 被拒状态


    public int getBalance() {
        return balance;
    }

    public String getBikeNum() {
        return bikeNum;
    }

    public int getCost() {
        return cost;
    }

    public int getDistance() {
        return distance;
    }

    public int getLeftCount() {
        return leftCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public Reserve getPositions() {
        return positions;
    }

    public int getRejectedStatus() {
        return rejectedStatus;
    }

    public int getTimeLeft() {
        return timeLeft;
    }

    public int getUseTime() {
        return useTime;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setBikeNum(String bikeNum) {
        this.bikeNum = bikeNum;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setLeftCount(int leftCount) {
        this.leftCount = leftCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setPositions(Reserve positions) {
        this.positions = positions;
    }

    public void setRejectedStatus(int rejectedStatus) {
        this.rejectedStatus = rejectedStatus;
    }

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * Must be Serializable because the outer class is Serializable and positions is not transient.
     * Otherwise, writing a status with a non-null positions would throw NotSerializableException.
     * Being static, it holds no reference to an outer instance.
     */
    public static class Reserve implements Serializable {
        /**
         * All four coordinates are strings, so they must be parsed before use as numbers, and an
         * empty or null value has to be handled by the caller.
         */
        private String bikeLatitude;//车辆纬度
        private String bikeLongitude;//车辆经度
        /**
         * The drag pair is a separate pair of coordinates from the bike pair, each set on its own.
         */
        private String dragLatitude;//用户拖车占地纬度
        private String dragLongitude;//用户拖车占地经度

        public String getBikeLatitude() {
            return bikeLatitude;
        }

        public String getBikeLongitude() {
            return bikeLongitude;
        }

        public String getDragLatitude() {
            return dragLatitude;
        }

        public String getDragLongitude() {
            return dragLongitude;
        }

        public void setBikeLatitude(String bikeLatitude) {
            this.bikeLatitude = bikeLatitude;
        }

        public void setBikeLongitude(String bikeLongitude) {
            this.bikeLongitude = bikeLongitude;
        }

        public void setDragLatitude(String dragLatitude) {
            this.dragLatitude = dragLatitude;
        }

        public void setDragLongitude(String dragLongitude) {
            this.dragLongitude = dragLongitude;
        }
    }
}
