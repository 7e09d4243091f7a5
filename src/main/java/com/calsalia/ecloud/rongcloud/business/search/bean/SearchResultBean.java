package com.calsalia.ecloud.rongcloud.business.search.bean;

import android.support.annotation.IntDef;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 类名: SearchResultBean
 * 描述: 搜索结果实体.
 * 不同的返回结果对应不同的数据实体, 为了统一管理, 多态了一层.
 * 具体的搜索结果为 {@link ContactsBean}, {@link GroupBean}, {@link AppBean}, {@link ChatRecordBean} 等子类.
 **/

public abstract class SearchResultBean implements Serializable {

    /**
     * 默认搜索结果类型
     */
    private static final int TYPE_DEFAULT = 0;
    /**
     * 联系人搜索结果类型, 对应 {@link ContactsBean}, 用于 "常用联系人" 和 "通讯录" 两种搜索类型.
     */
    private static final int TYPE_CONTACTS = 1;
    /**
     * 常用联系人搜索结果类型, 对应 {@link ContactsBean}
     */
    private static final int TYPE_FREQUENT_CONTACTS = 2;
    /**
     * 群组搜索结果类型, 对应 {@link GroupBean}
     */
    private static final int TYPE_GROUP = 3;
    /**
     * APP 搜索结果类型, 对应 {@link AppBean}
     */
    private static final int TYPE_APP = 4;
    /**
     * 聊天记录搜索结果类型, 对应 {@link ChatRecordBean}
     */
    private static final int TYPE_CHAT_RECORD = 5;

    /**
     * 用注解的方式定义常量, 以约束搜索结果类型的选择范围在正确的取值范围.
     */
    @IntDef({TYPE_DEFAULT, TYPE_CONTACTS, TYPE_FREQUENT_CONTACTS, TYPE_APP, TYPE_GROUP, TYPE_CHAT_RECORD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchType {
    }

    /**
     * 关键字，用于存放当前的搜索数据
     */
    protected int keyWord;

    /**
     * 各个子类必须调用此构造函数, 用于保存指定的搜索类型.
     *
     * @param searchType 指定的搜索类型. 不允许使用默认搜索类型: {@link SearchResultBean#TYPE_DEFAULT}.
     * @see SearchResultBean#TYPE_DEFAULT
     */
    SearchResultBean(@SearchType int searchType) {
        // @SearchType is source-retained, so only lint checks it. At runtime this lower bound is
        // the only check: 0 or -1 throws, and 1 or more is accepted.
        if (searchType < TYPE_CONTACTS) {
            throw new IllegalArgumentException("请指定一个明确的搜索类型.");
        } else {
            // The type is set only here and has no setter, so a bean keeps it for its whole
            // lifetime.
            this.searchType = searchType;
        }
    }

    /**
     * 搜索结果类型
     */
    private int searchType;
}
