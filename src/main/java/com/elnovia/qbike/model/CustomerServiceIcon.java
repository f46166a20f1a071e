/*
 * Read-only data for one customer-service popup icon: a title, an image reference and an integer
 * page code; with no setters, the fields are filled reflectively.
 */
package com.elnovia.qbike.model;

import java.io.Serializable;

/**
 * 客服弹窗图标
 */
public class CustomerServiceIcon implements Serializable {
    private String title;
    private String img;
    private int linkPage;

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public int getLinkPage() {
        return linkPage;
    }
}
