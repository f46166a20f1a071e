/*
 * Read-only record of one nearby bike: id, type, latitude, longitude and distance, all kept as
 * strings that callers parse themselves; with no setters, the fields are filled reflectively.
 */
package com.elnovia.qbike.model;

import java.io.Serializable;

/**
 * 附近单车信息
 */
public class BikeInfo implements Serializable {
    private String bid;
    private String type;
    private String lat;
    private String lng;
    private String dist;

    public String getBid() {
        return bid;
    }

    public String getType() {
        return type;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getDist() {
        return dist;
    }
}
