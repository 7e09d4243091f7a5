/*
 * Mutable request body shared by the contact POST and DELETE calls. Each model fills only the
 * fields its endpoint needs and leaves the rest at their defaults.
 */
package com.calsalia.contact.data.api;

/**
 * 网络请求body
 */
public class HttpPostReqBody {
    /**
     * Unset ints stay 0 and unset strings stay null. For example, getFavoriteListNet sets page and
     * pageSize, while lxAccount, updateTime and linkedLxAccount remain null.
     */
    private int page, pageSize;    //(支持分页）
    private String lxAccount;
    private String updateTime;
    private String linkedLxAccount;  //关联联系人有缘号

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setLxAccount(String lxAccount) {
        this.lxAccount = lxAccount;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setLinkedLxAccount(String linkedLxAccount) {
        this.linkedLxAccount = linkedLxAccount;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getLxAccount() {
        return lxAccount;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getLinkedLxAccount() {
        return linkedLxAccount;
    }
}
