package com.calsalia.ecloud.rongcloud.business.search.dao;

import android.text.TextUtils;

import com.calsalia.ecloud.rongcloud.business.search.SearchResultSubscriber;

/**
 * 类名: SearchDao
 * 描述: 搜索 DAO 基类, 每种搜索 (通讯录, 群组, 聊天记录, 应用 ...) 各有一个实现.
 **/
abstract class SearchDao<T> {

    /**
     * 执行搜索, 结果交给订阅者.
     */
    abstract void doQuery(String keyWord, SearchResultSubscriber<T> subscriber);

    /**
     * 中断当前的搜索.
     */
    abstract void abort();

    /**
     * 特殊关键字: 空白, 或者不含任何字母, 数字和汉字 (只有符号), 这样的关键字匹配不到有意义的结果.
     */
    boolean isSpecialKeyWord(String keyWord) {
        if (TextUtils.isEmpty(keyWord) || keyWord.trim().length() == 0) {
            return true;
        }
        for (int i = 0; i < keyWord.length(); i++) {
            if (Character.isLetterOrDigit(keyWord.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
