/*
 * Paging totals shared by the list models that extend it; each starts at 0.
 */
package com.elnovia.qbike.model;

import java.io.Serializable;

public class PageModel implements Serializable {

    public int totalNum;// 总的数据量
    public int pageSize;// 每页的数据量
    public int totalPage;// 总页数
}
