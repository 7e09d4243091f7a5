/*
 * Holds one node of an organization tree as 18 string fields and makes it Parcelable so it can be
 * passed between Android components. nodePid is documented as the parent's node_id, so a tree is
 * rebuilt by matching one entity's nodePid to another's nodeId. The class keeps no references
 * between nodes and does no lookup. writeToParcel and the Parcel constructor called through
 * CREATOR use one fixed field order that must stay the same in both.
 */
package com.calsalia.databaselib.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人组织、部门存储表Entity
 */
public class OrganizationEntity implements Parcelable {
    /**
     * The key other nodes point at through their nodePid; nothing here enforces that it is unique
     * or non-null.
     */
    private String nodeId;
    /**
     * 所属上级 node_id
     */
    private String nodePid;
    private String nodeName;
    private String nodeType;
    /**
     * 电话号码
     */
    private String phoneNum;
    private String userId;
    private String imUserId;
    private String lxAccount;
    /**
     * 别名
     */
    private String alias;
    /**
     * 性别
     */
    private String sex;
    /**
     * 创建时间
     */
    private String createTime;
    /**
     * 更新时间
     */
    private String updateTime;
    /**
     * 用户状态
     */
    private String status;
    /**
     * 部门全称路径
     */
    private String fullDept;
    /**
     * Written 15th, after fullDept and before the three expandFile strings.
     */
    private String headPointer;
    /**
     * 扩展字段1
     */
    private String expandFile1;

    /**
     * 扩展字段2
     */
    private String expandFile2;

    /**
     * 扩展字段3
     */
    private String expandFile3;

    /**
     * Assigns all 18 fields from arguments given in parcel order. Since every parameter is a
     * String, swapping nodeId and nodePid compiles and inverts the parent link.
     */
    public OrganizationEntity(String nodeId, String nodePid, String nodeName, String nodeType, String phoneNum,
                              String userId, String imUserId, String lxAccount, String alias, String sex, String createTime,
                              String updateTime, String status, String fullDept, String headPointer, String expandFile1,
                              String expandFile2, String expandFile3) {
        this.nodeId = nodeId;
        this.nodePid = nodePid;
        this.nodeName = nodeName;
        this.nodeType = nodeType;
        this.phoneNum = phoneNum;
        this.userId = userId;
        this.imUserId = imUserId;
        this.lxAccount = lxAccount;
        this.alias = alias;
        this.sex = sex;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.status = status;
        this.fullDept = fullDept;
        this.headPointer = headPointer;
        this.expandFile1 = expandFile1;
        this.expandFile2 = expandFile2;
        this.expandFile3 = expandFile3;
    }

    /**
     * Leaves every field null, including nodePid, so a node built this way has no parent until
     * setNodePid is called.
     */
    public OrganizationEntity() {
    }

    /**
     * The accessors below store and return values as given, with no validation; setting nodePid to
     * a node's own nodeId is not prevented.
     */
    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodePid() {
        return nodePid;
    }

    public void setNodePid(String nodePid) {
        this.nodePid = nodePid;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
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

    public String getExpandFile1() {
        return expandFile1;
    }

    public void setExpandFile1(String expandFile1) {
        this.expandFile1 = expandFile1;
    }

    public String getExpandFile2() {
        return expandFile2;
    }

    public void setExpandFile2(String expandFile2) {
        this.expandFile2 = expandFile2;
    }

    public String getExpandFile3() {
        return expandFile3;
    }

    public void setExpandFile3(String expandFile3) {
        this.expandFile3 = expandFile3;
    }

    /**
     * Returns 0 because only strings are written, so there are no file descriptors in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 18 fields as strings in declaration order; null values are written as null and
     * read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nodeId);
        dest.writeString(this.nodePid);
        dest.writeString(this.nodeName);
        dest.writeString(this.nodeType);
        dest.writeString(this.phoneNum);
        dest.writeString(this.userId);
        dest.writeString(this.imUserId);
        dest.writeString(this.lxAccount);
        dest.writeString(this.alias);
        dest.writeString(this.sex);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        dest.writeString(this.status);
        dest.writeString(this.fullDept);
        dest.writeString(this.headPointer);
        dest.writeString(this.expandFile1);
        dest.writeString(this.expandFile2);
        dest.writeString(this.expandFile3);
    }

    /**
     * Reads the strings back by position, in the order writeToParcel wrote them; a read out of
     * order would shift every later field.
     */
    protected OrganizationEntity(Parcel in) {
        this.nodeId = in.readString();
        this.nodePid = in.readString();
        this.nodeName = in.readString();
        this.nodeType = in.readString();
        this.phoneNum = in.readString();
        this.userId = in.readString();
        this.imUserId = in.readString();
        this.lxAccount = in.readString();
        this.alias = in.readString();
        this.sex = in.readString();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        this.status = in.readString();
        this.fullDept = in.readString();
        this.headPointer = in.readString();
        this.expandFile1 = in.readString();
        this.expandFile2 = in.readString();
        this.expandFile3 = in.readString();
    }

    /**
     * Android rebuilds instances from a Parcel through CREATOR, which only delegates to the
     * protected constructor.
     */
    public static final Creator<OrganizationEntity> CREATOR = new Creator<OrganizationEntity>() {
        @Override
        public OrganizationEntity createFromParcel(Parcel source) {
            return new OrganizationEntity(source);
        }

        @Override
        public OrganizationEntity[] newArray(int size) {
            // Returns an array of the requested size with all slots null, for the caller to fill.
            return new OrganizationEntity[size];
        }
    };
}
