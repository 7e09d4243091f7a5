/*
 * Holds a page of organisation nodes as a list of ListBean, exposed only through a getter with no
 * setter. Each ListBean is one node with String fields, each with a getter and a setter. Nodes
 * relate only through nodePid holding a parent's nodeId. Nothing here builds, sorts or checks that
 * tree, and no field is parsed, so types, times and ids stay as the text received.
 */
package com.calsalia.contact.data.entity;

import java.util.List;

/**
 * A page of the organisation (mailists): departments and staff changed after the requested update time.
 */
public class OrganizationResponseEntity {
    /**
     * With no setter, the list is filled only by whatever populates the field directly. It stays
     * null when no list was given, so callers must check for null before iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One organisation node: a department (nodeType "1") or a staff member (nodeType "2").
     */
    public static class ListBean {
        /**
         * nodeId is the value other nodes point to through their nodePid.
         */
        private String nodeId;
        private String nodeName;
        /**
         * nodePid holds the parent's nodeId as text. The class checks neither that the parent
         * exists in the list nor that the links avoid cycles.
         */
        private String nodePid;
        /**
         * nodeType is compared as a string, for example "1".equals(getNodeType()), and is never
         * parsed as a number.
         */
        private String nodeType;
        private String phoneNum;
        private String userId;
        private String imUserId;
        private String lxAccount;
        /**
         * alias is stored beside nodeName, and neither one replaces the other here.
         */
        private String alias;
        private String sex;
        private String createTime;
        /**
         * createTime and updateTime are raw text. No parsing or ordering happens in this class.
         */
        private String updateTime;
        /**
         * status is a raw text code with no meaning assigned here.
         */
        private String status;
        private String headPointer;
        /**
         * fullDept is kept as one string and is not split into parts here.
         */
        private String fullDept;

        public String getNodeId() {
            return nodeId;
        }

        public void setNodeId(String nodeId) {
            this.nodeId = nodeId;
        }

        public String getNodeName() {
            return nodeName;
        }

        public void setNodeName(String nodeName) {
            this.nodeName = nodeName;
        }

        public String getNodePid() {
            return nodePid;
        }

        public void setNodePid(String nodePid) {
            this.nodePid = nodePid;
        }

        public String getNodeType() {
            return nodeType;
        }

        public void setNodeType(String nodeType) {
            this.nodeType = nodeType;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getImUserId() {
            return imUserId;
        }

        public void setImUserId(String imUserId) {
            this.imUserId = imUserId;
        }

        public String getLxAccount() {
            return lxAccount;
        }

        public void setLxAccount(String lxAccount) {
            this.lxAccount = lxAccount;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getHeadPointer() {
            return headPointer;
        }

        public void setHeadPointer(String headPointer) {
            this.headPointer = headPointer;
        }

        public String getFullDept() {
            return fullDept;
        }

        public void setFullDept(String fullDept) {
            this.fullDept = fullDept;
        }
    }
}
