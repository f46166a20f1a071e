/*
 * One page of trips on top of PageModel's paging totals.
 */
package com.elnovia.qbike.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TripListInfo extends PageModel implements Serializable {


    /**
     * Starts empty, not null.
     */
    public ArrayList<TripInfo> result = new ArrayList<TripInfo>();


    /**
     * createTime is a long and the other numbers are ints; no units are stated here.
     */
    public static class TripInfo implements Serializable {
        public int id;
        public String bikeId;
        public int cost;
        public long createTime;
        public int useTime;
    }
}
