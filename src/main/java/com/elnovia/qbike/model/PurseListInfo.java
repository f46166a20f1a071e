/*
 * One page of wallet transactions on top of PageModel's totals.
 */
package com.elnovia.qbike.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PurseListInfo extends PageModel implements Serializable {

    /**
     * Starts empty, not null, and is public, so any caller can replace it.
     */
    public ArrayList<PurseInfo> result = new ArrayList<PurseInfo>();

    public static class PurseInfo implements Serializable {

        public String id;
        public int bizType;//业务类型
        public String bizTypeText;
        public String channel;//支付渠道
        public String channelText;
        /**
         * amount and transTime are longs, and no unit is stated here.
         */
        public long amount;
        public long transTime;
    }

}
