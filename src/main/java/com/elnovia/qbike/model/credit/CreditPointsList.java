/*
 * Holds one page of credit-score history. It combines the paging counters inherited from PageModel
 * with a list of CreditPoints entries, and each entry is a timestamped credit event with its score
 * text and type. The file has plain getters and setters only, with no validation or computation.
 */
package com.elnovia.qbike.model.credit;

import com.elnovia.qbike.model.PageModel;

import java.io.Serializable;
import java.util.List;

/**
 * pageSize, totalNum and totalPage are fields inherited from PageModel, so these accessors only
 * read and write the parent's state.
 */
public class CreditPointsList extends PageModel implements Serializable{

    /**
     * Entries of the current page. It stays null until setResult is called.
     */
    private List<CreditPoints> result;

    public int getPageSize() {
        return pageSize;
    }

    public List<CreditPoints> getResult() {
        return result;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setResult(List<CreditPoints> result) {
        this.result = result;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    /**
     * 信用分
     */
    public static class CreditPoints implements Serializable {
        /**
         * Event time stored as a long, unchanged by any accessor.
         */
        private long createTime;
        private String creditEvents;
        /**
         * The score is kept as a String rather than a number, so any sign or formatting is passed
         * through exactly as set.
         */
        private String eventsScoreStr;
        private String eventsType;

        public long getCreateTime() {
            return createTime;
        }

        public String getCreditEvents() {
            return creditEvents;
        }

        public String getEventsScoreStr() {
            return eventsScoreStr;
        }

        public String getEventsType() {
            return eventsType;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setCreditEvents(String creditEvents) {
            this.creditEvents = creditEvents;
        }

        public void setEventsScoreStr(String eventsScoreStr) {
            this.eventsScoreStr = eventsScoreStr;
        }

        public void setEventsType(String eventsType) {
            this.eventsType = eventsType;
        }
    }
}
