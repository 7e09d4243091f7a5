package com.calsalia.ecloud.rongcloud.business.search.bean;

/**
 * 类名: AppBean
 * 描述: APP 应用搜索结果实体
 **/

public class AppBean extends SearchResultBean {

    private String appName;

    /**
     * A searchType below 1 makes the superclass throw IllegalArgumentException.
     */
    public AppBean(int searchType) {
        super(searchType);
    }
}
