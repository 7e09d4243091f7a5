/*
 * Profile record that Gson fills from server JSON and from the locally cached JSON copy, matching
 * JSON keys to these field names. Every field is a String and every getter goes through checkNull,
 * so reads never return null, while setters keep whatever they are passed, null included.
 */
package com.calsalia.modulebase.data.userinfo.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 用户信息实体类
 */
public class UserInfoBean implements Serializable {

    /**
     * Field names double as JSON keys for Gson, so renaming one breaks reading both server
     * responses and profiles already cached on the device; Gson's default toJson drops null
     * fields, so a field saved as null comes back null and reads as empty.
     */
    private String id;
    private String name;
    private String oaAccount;
    private String psAccount;
    private String nodeId;
    private String deptId;
    /**
     * Same-named account field as in TokenBean; UserInfoManager keys the cached profile by the
     * token's account, not by this value.
     */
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
    private String fullDept;
    private String dept;
    private String murphyId;
    /**
     * Both timestamps are kept as raw strings; this class does no parsing or format check on them.
     */
    private String createTime;
    private String updateTime;
    private String userId;
    private String status;
    private String headPointer;
    private String userType;
    private String city;
    private String fax;

    /**
     * A null or empty id reads back as an empty string, so callers cannot tell a missing id from
     * an empty one.
     */
    public String getId() {
        return checkNull(id);
    }

    /**
     * Setters do no checking; a null stored here is hidden by the matching getter.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return checkNull(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOaAccount() {
        return checkNull(oaAccount);
    }

    public void setOaAccount(String oaAccount) {
        this.oaAccount = oaAccount;
    }

    public String getPsAccount() {
        return checkNull(psAccount);
    }

    public void setPsAccount(String psAccount) {
        this.psAccount = psAccount;
    }

    public String getNodeId() {
        return checkNull(nodeId);
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getLxAccount() {
        return checkNull(lxAccount);
    }

    public void setLxAccount(String lxAccount) {
        this.lxAccount = lxAccount;
    }

    public String getMurphyTenantId() {
        return checkNull(murphyTenantId);
    }

    public void setMurphyTenantId(String murphyTenantId) {
        this.murphyTenantId = murphyTenantId;
    }

    public String getHeadIcon() {
        return checkNull(headIcon);
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getOfficeTel() {
        return checkNull(officeTel);
    }

    public void setOfficeTel(String officeTel) {
        this.officeTel = officeTel;
    }

    public String getPhoneNum() {
        return checkNull(phoneNum);
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getSex() {
        // Passed through as whatever string the server sent; no set of allowed values is enforced
        // here.
        return checkNull(sex);
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return checkNull(email);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getJob() {
        return checkNull(job);
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getDataFrom() {
        return checkNull(dataFrom);
    }

    public void setDataFrom(String dataFrom) {
        this.dataFrom = dataFrom;
    }

    public String getFullPath() {
        return checkNull(fullPath);
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getImUserId() {
        return checkNull(imUserId);
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }

    public String getDeptId() {
        return checkNull(deptId);
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getMurphyId() {
        return checkNull(murphyId);
    }

    public void setMurphyId(String murphyId) {
        this.murphyId = murphyId;
    }

    public String getCreateTime() {
        return checkNull(createTime);
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return checkNull(updateTime);
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserId() {
        return checkNull(userId);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return checkNull(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserType() {
        return checkNull(userType);
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * headPointer is a separate field from headIcon; both follow the same empty-string rule on
     * read.
     */
    public String getHeadPointer() {
        return checkNull(headPointer);
    }

    public void setHeadPointer(String headPointer) {
        this.headPointer = headPointer;
    }

    public String getDept() {
        return checkNull(dept);
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getFullDept() {
        return checkNull(fullDept);
    }

    public void setFullDept(String fullDept) {
        this.fullDept = fullDept;
    }

    public String getCity() {
        return checkNull(city);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFax() {
        return checkNull(fax);
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    /**
     * TextUtils.isEmpty treats null and a zero-length string alike, while a string of spaces is
     * returned unchanged.
     */
    private String checkNull(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        } else {
            return value;
        }
    }
}
