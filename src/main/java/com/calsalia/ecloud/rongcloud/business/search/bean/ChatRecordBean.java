/*
 * Chat record search result holding a chat name and content, tagged with its search type.
 */
package com.calsalia.ecloud.rongcloud.business.search.bean;

/**
 * 类名: ChatRecordBean
 * 描述: 用户聊天记录搜索结果实体
 **/

public class ChatRecordBean extends SearchResultBean {

    private String chatName;
    private String chatContent;

    public ChatRecordBean(int searchType) {
        super(searchType);
    }
}
