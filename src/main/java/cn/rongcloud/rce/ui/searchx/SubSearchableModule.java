/*
 * Extends SearchableModule with one extra title getter; all other behaviour is inherited.
 */
package cn.rongcloud.rce.ui.searchx;

/**
 * 当SearchableModule需要作为子SearchFragment拥有单独的顶部搜索栏时可实现此接口
 */

public interface SubSearchableModule<ResultItemType> extends SearchableModule<ResultItemType> {
    String getTitle();
}
