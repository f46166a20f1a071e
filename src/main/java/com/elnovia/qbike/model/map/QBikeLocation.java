/*
 * Serializable location value made of latitude, longitude and an address string. The fields are
 * public and also have accessors, so both paths change the same state.
 */
package com.elnovia.qbike.model.map;

import java.io.Serializable;

public class QBikeLocation implements Serializable {

    /**
     * With the no-argument constructor, both coordinates start at 0.0 and addStr stays null.
     */
    public double latitude = 0.000000;

    public double longitude = 0.000000;

    public String addStr;

    public QBikeLocation() {
    }

    public QBikeLocation(double latitude, double longitude, String addStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addStr = addStr;
    }

    public String getAddStr() {
        return addStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setAddStr(String addStr) {
        this.addStr = addStr;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
