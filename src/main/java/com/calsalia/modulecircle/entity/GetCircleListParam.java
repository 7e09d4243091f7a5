/*
 * Paging request for the circle feed: page index and page size.
 */
package com.calsalia.modulecircle.entity;

import java.io.Serializable;

public class GetCircleListParam implements Serializable{
    /**
     * 起始页
     */
    public int page;
    /**
     * 页数
     */
    public int pageSize;
}
