/*
 * Holds one row of search results: the module that produced it and its result object. Flags and
 * texts mark category-label, divider or show-more rows; the constructor leaves them false and
 * null.
 */
package cn.rongcloud.rce.ui.searchx;

public class ItemValueWrapper{
    boolean isCategoryLabel;
    boolean isDivider;
    boolean isShowMore;
    String categoryText;
    String showMoreText;
    SearchableModule module;
    Object resultItem;

    public ItemValueWrapper(SearchableModule module, Object resultItem) {
        this.module = module;
        this.resultItem = resultItem;
    }
}
