/*
 * Holds one app-center app as plain fields filled through the all-field constructor or the
 * setters, and defines its identity and order: two entities are equal when their appIds match, and
 * sorting puts the higher weight first.
 */
package com.calsalia.databaselib.table;

/**
 * 应用中心应用存储表Entity
 */
public class AppEntity implements Comparable<AppEntity> {

    /**
     * 应用id
     */
    private String appId;
    /**
     * 应用标识(埋点使用)
     */
    private String appKey;
    /**
     * 应用名称
     */
    private String name;
    /**
     * 图标地址
     */
    private String iconPath;
    /**
     * 打开地址
     */
    private String link;
    /**
     * 所属分类
     */
    private String categoryName;
    /**
     * 简介
     */
    private String shortDesc;
    /**
     * 评分
     */
    private String score;
    /**
     * 排序权重, 越大越靠前
     */
    private Integer weight;
    /**
     * 红点展示类型(none, num, point)
     */
    private String showType;
    /**
     * 未读数
     */
    private String unReadCount;
    /**
     * 所属账号
     */
    private String userAccount;

    /**
     * Arguments follow the field order exactly and all are strings except weight; positional
     * callers must keep that order, and nothing is checked or defaulted.
     */
    public AppEntity(String appId, String appKey, String name, String iconPath, String link, String categoryName,
                     String shortDesc, String score, Integer weight, String showType, String unReadCount,
                     String userAccount) {
        this.appId = appId;
        this.appKey = appKey;
        this.name = name;
        this.iconPath = iconPath;
        this.link = link;
        this.categoryName = categoryName;
        this.shortDesc = shortDesc;
        this.score = score;
        this.weight = weight;
        this.showType = showType;
        this.unReadCount = unReadCount;
        this.userAccount = userAccount;
    }

    /**
     * Leaves every field null, including weight, which compareTo needs set.
     */
    public AppEntity() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * A boxed Integer, so it can be null; sorting needs it set on both sides.
     */
    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(String unReadCount) {
        this.unReadCount = unReadCount;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    /**
     * 按权重从大到小排序
     */
    @Override
    public int compareTo(AppEntity appEntity) {
        // Comparing the other's weight to this one reverses natural order: this weight 5 and the
        // other's 3 give 3.compareTo(5) = -1, so this entry sorts first. A null weight on either
        // side makes the call throw NullPointerException.
        return appEntity.getWeight().compareTo(this.getWeight());
    }

    /**
     * 同一个appId即为同一个应用
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The getClass comparison means a subclass instance is never equal to a plain AppEntity.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AppEntity appEntity = (AppEntity) obj;
        // Only appId counts: two entries with the same appId but different names or weights are
        // equal, and two with null appIds are equal too.
        return appId != null ? appId.equals(appEntity.appId) : appEntity.appId == null;
    }

    @Override
    public int hashCode() {
        // Hashes appId alone, with 0 for null, so objects that equals matches always share a hash.
        return appId != null ? appId.hashCode() : 0;
    }
}
