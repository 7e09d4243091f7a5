/*
 * Contact search result whose name, contactOA, phone number and position start as null, are filled
 * through setters and read through getters. The constructor hands the search type to
 * SearchResultBean, which throws IllegalArgumentException for any value below 1. The contacts and
 * frequent-contacts DAOs are both typed to lists of these beans.
 */
package com.calsalia.ecloud.rongcloud.business.search.bean;

/**
 * 类名: ContactsBean
 * 描述: 联系人搜索结果实体.
 * 用于 "常用联系人" 和 "通讯录" 两种搜索类型. {@link SearchResultBean.SearchType}
 **/

public class ContactsBean extends SearchResultBean {

    private String contactName;
    private String contactOA;
    private String contactPhoneNum;
    private String position;

    public ContactsBean(int searchType) {
        super(searchType);
    }


    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactOA() {
        return contactOA;
    }

    public void setContactOA(String contactOA) {
        this.contactOA = contactOA;
    }

    public String getContactPhoneNum() {
        return contactPhoneNum;
    }

    public void setContactPhoneNum(String contactPhoneNum) {
        this.contactPhoneNum = contactPhoneNum;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
