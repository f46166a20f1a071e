/*
 * Serializable result of a nearby-bike lookup. It holds a list of BikeInfo, the closest distance
 * as text and an integer status, all read and written through plain accessors.
 */
package com.elnovia.qbike.model.find;

import com.elnovia.qbike.model.BikeInfo;

import java.io.Serializable;
import java.util.List;

public class NearbyBike implements Serializable {
    private List<BikeInfo> bikes;
    /**
     * Stored as a String, so any unit or formatting stays exactly as given.
     */
    private String closestDistance;
    private int status;

    public List<BikeInfo> getBikes() {
        return bikes;
    }

    public String getClosestDistance() {
        return closestDistance;
    }

    public int getStatus() {
        return status;
    }

    public void setBikes(List<BikeInfo> bikes) {
        this.bikes = bikes;
    }

    public void setClosestDistance(String closestDistance) {
        this.closestDistance = closestDistance;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
