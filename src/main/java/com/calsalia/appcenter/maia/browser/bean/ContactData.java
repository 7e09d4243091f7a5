/*
 * A response holder filled only through setters; each nested DataEntity carries one picked
 * person's name and lxAccount, and data lists them.
 */
package com.calsalia.appcenter.maia.browser.bean;

import java.util.List;

/**
 * The staff picked for the page: status, message and each one's name and account.
 */
public class ContactData {

    private String status;
    private String msg;
    /**
     * Holds one entry per picked person; it stays null until setData is called.
     */
    private List<DataEntity> data;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public static class DataEntity {
        private String name;
        private String lxAccount;

        public void setName(String name) {
            this.name = name;
        }

        public void setLxAccount(String lxAccount) {
            this.lxAccount = lxAccount;
        }
    }
}
