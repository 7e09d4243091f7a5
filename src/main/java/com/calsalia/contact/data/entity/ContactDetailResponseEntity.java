/*
 * Holds one contact's detail record as plain mutable fields, with a getter and a setter for each.
 * The values are Strings, plus one boolean favorite flag. Nothing here parses, checks or copies a
 * value: setters store the reference given and getters return it. Every String stays null until it
 * is set. The class shares all of FavoriteOptionResponseEntity's fields and adds fax, dept, city,
 * fullDept and favorite.
 */
package com.calsalia.contact.data.entity;

/**
 * One staff member's details as the contact server sends them (data of users/info); favorite is the
 * signed-in account's own flag for this contact.
 */
public class ContactDetailResponseEntity {
    /**
     * id is text like every identifier here, so two records match only when compared with equals.
     * Nothing in this class enforces that ids are unique.
     */
    private String id;
    private String name;
    private String oaAccount;
    private String psAccount;
    private String nodeId;
    private String lxAccount;
    private String murphyTenantId;
    private String headIcon;
    private String officeTel;
    private String phoneNum;
    private String sex;
    private String email;
    private String job;
    private String dataFrom;
    private String fullPath;
    private String imUserId;
    private String deptId;
    private String murphyId;
    /**
     * createTime and updateTime are kept as the text received. Nothing here parses them, so any
     * ordering or formatting is left to callers.
     */
    private String createTime;
    private String updateTime;
    private String userId;
    /**
     * status and userType are stored as raw text codes. This class gives them no meaning and
     * checks no allowed values.
     */
    private String status;
    private String userType;
    private String fax;
    /**
     * dept sits beside deptId and fullDept, but the class keeps no link between them, so setting
     * one never changes the others.
     */
    private String dept;
    private String city;
    private String fullDept;
    /**
     * headPointer and headIcon are separate fields, and setting one leaves the other unchanged.
     */
    private String headPointer;
    /**
     * favorite is a primitive, so it reads false until set rather than null. An unset value cannot
     * be told apart from an explicit false.
     */
    private boolean favorite;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOaAccount() {
        return oaAccount;
    }

    public void setOaAccount(String oaAccount) {
        this.oaAccount = oaAccount;
    }

    public String getPsAccount() {
        return psAccount;
    }

    public void setPsAccount(String psAccount) {
        this.psAccount = psAccount;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getLxAccount() {
        return lxAccount;
    }

    public void setLxAccount(String lxAccount) {
        this.lxAccount = lxAccount;
    }

    public String getMurphyTenantId() {
        return murphyTenantId;
    }

    public void setMurphyTenantId(String murphyTenantId) {
        this.murphyTenantId = murphyTenantId;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getOfficeTel() {
        return officeTel;
    }

    public void setOfficeTel(String officeTel) {
        this.officeTel = officeTel;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getDataFrom() {
        return dataFrom;
    }

    public void setDataFrom(String dataFrom) {
        this.dataFrom = dataFrom;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getImUserId() {
        return imUserId;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getMurphyId() {
        return murphyId;
    }

    public void setMurphyId(String murphyId) {
        this.murphyId = murphyId;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFullDept() {
        return fullDept;
    }

    public void setFullDept(String fullDept) {
        this.fullDept = fullDept;
    }

    public String getHeadPointer() {
        return headPointer;
    }

    public void setHeadPointer(String headPointer) {
        this.headPointer = headPointer;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * This changes only this object. Nothing in this class sends the flag anywhere or stores it.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
