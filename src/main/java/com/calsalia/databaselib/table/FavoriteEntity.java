/*
 * Holds one favorited contact's record as 30 string fields, including an account that owns the
 * favorite, and lets it pass between Android components as a Parcelable. The first 23 fields match
 * ContactEntity in name and parcel position. After those, this class has no dept, fullDept, city
 * or isFavorite, and adds fullPathShort and ownerAccount. The two layouts therefore part from
 * position 24 on, so one class's parcel cannot be read as the other. writeToParcel and the Parcel
 * constructor called from CREATOR must list the fields in the same order.
 */
package com.calsalia.databaselib.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收藏联系人存储表Entity
 */
public class FavoriteEntity implements Parcelable {

    /**
     * 收藏人id
     */
    private String id;
    /**
     * 收藏人姓名
     */
    private String name;

    /**
     * oa域账号
     */
    private String oaAccount;

    /**
     * Like every field in this class it is a String that may be null; it is the 4th value in the
     * parcel.
     */
    private String psAccount;

    /**
     * 所属组织、部门
     */
    private String nodeId;

    private String lxAccount;

    /**
     * 租户id
     */
    private String murphyTenantId;

    /**
     * 头像
     */
    private String headIcon;

    /**
     * 办公室电话
     */
    private String officeTel;

    /**
     * 电话号码
     */
    private String phoneNum;

    /**
     * 性别
     */
    private String sex;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 职位
     */
    private String job;

    /**
     * 数据源
     */
    private String dataFrom;

    /**
     * Stored independently of fullPathShort; no method here derives one from the other, so callers
     * keep the two consistent.
     */
    private String fullPath;

    private String imUserId;

    /**
     * 部门id
     */
    private String deptId;

    private String murphyId;
    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 更新时间
     */
    private String updateTime;

    /**
     * 用户id
     */
    private String userId;

    /**
     * 当前联系人状态
     */
    private String status;

    private String userType;
    /**
     * 传真
     */
    private String fax;
    /**
     * Written 25th, between fax and headPointer.
     */
    private String fullPathShort;
    private String headPointer;
    /**
     * 收藏用户
     */
    private String ownerAccount;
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
     * Assigns all 30 fields from arguments given in parcel order. Since every parameter is a
     * String, swapping two arguments, for example fax and fullPathShort at positions 24 and 25,
     * compiles and stores each value in the other's field.
     */
    public FavoriteEntity(String id, String name, String oaAccount, String psAccount, String nodeId, String lxAccount,
                          String murphyTenantId, String headIcon, String officeTel, String phoneNum, String sex,
                          String email, String job, String dataFrom, String fullPath, String imUserId, String deptId,
                          String murphyId, String createTime, String updateTime, String userId, String status,
                          String userType, String fax, String fullPathShort, String headPointer, String ownerAccount,
                          String expandFile1, String expandFile2, String expandFile3) {
        this.id = id;
        this.name = name;
        this.oaAccount = oaAccount;
        this.psAccount = psAccount;
        this.nodeId = nodeId;
        this.lxAccount = lxAccount;
        this.murphyTenantId = murphyTenantId;
        this.headIcon = headIcon;
        this.officeTel = officeTel;
        this.phoneNum = phoneNum;
        this.sex = sex;
        this.email = email;
        this.job = job;
        this.dataFrom = dataFrom;
        this.fullPath = fullPath;
        this.imUserId = imUserId;
        this.deptId = deptId;
        this.murphyId = murphyId;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.userId = userId;
        this.status = status;
        this.userType = userType;
        this.fax = fax;
        this.fullPathShort = fullPathShort;
        this.headPointer = headPointer;
        this.ownerAccount = ownerAccount;
        this.expandFile1 = expandFile1;
        this.expandFile2 = expandFile2;
        this.expandFile3 = expandFile3;
    }

    /**
     * Leaves every field null; there is no boolean here, so no field has a non-null default.
     */
    public FavoriteEntity() {
    }

    /**
     * The accessors below read and write fields directly, with no checks, so null and empty values
     * are stored and later parcelled exactly as set.
     */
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

    public String getFullPathShort() {
        return fullPathShort;
    }

    public void setFullPathShort(String fullPathShort) {
        this.fullPathShort = fullPathShort;
    }

    public String getHeadPointer() {
        return headPointer;
    }

    public void setHeadPointer(String headPointer) {
        this.headPointer = headPointer;
    }

    public String getOwnerAccount() {
        return ownerAccount;
    }

    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount = ownerAccount;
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
     * Returns 0 because only strings are written, so the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 30 fields as strings in declaration order, nulls included. A new field has to be
     * appended here and read at the same position in the Parcel constructor, or every value after
     * it shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.oaAccount);
        dest.writeString(this.psAccount);
        dest.writeString(this.nodeId);
        dest.writeString(this.lxAccount);
        dest.writeString(this.murphyTenantId);
        dest.writeString(this.headIcon);
        dest.writeString(this.officeTel);
        dest.writeString(this.phoneNum);
        dest.writeString(this.sex);
        dest.writeString(this.email);
        dest.writeString(this.job);
        dest.writeString(this.dataFrom);
        dest.writeString(this.fullPath);
        dest.writeString(this.imUserId);
        dest.writeString(this.deptId);
        dest.writeString(this.murphyId);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        dest.writeString(this.userId);
        dest.writeString(this.status);
        dest.writeString(this.userType);
        dest.writeString(this.fax);
        dest.writeString(this.fullPathShort);
        dest.writeString(this.headPointer);
        dest.writeString(this.ownerAccount);
        dest.writeString(this.expandFile1);
        dest.writeString(this.expandFile2);
        dest.writeString(this.expandFile3);
    }

    /**
     * Reads the 30 strings back positionally, in the order writeToParcel wrote them; a missing or
     * extra read moves every later value into the wrong field.
     */
    protected FavoriteEntity(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.oaAccount = in.readString();
        this.psAccount = in.readString();
        this.nodeId = in.readString();
        this.lxAccount = in.readString();
        this.murphyTenantId = in.readString();
        this.headIcon = in.readString();
        this.officeTel = in.readString();
        this.phoneNum = in.readString();
        this.sex = in.readString();
        this.email = in.readString();
        this.job = in.readString();
        this.dataFrom = in.readString();
        this.fullPath = in.readString();
        this.imUserId = in.readString();
        this.deptId = in.readString();
        this.murphyId = in.readString();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        this.userId = in.readString();
        this.status = in.readString();
        this.userType = in.readString();
        this.fax = in.readString();
        this.fullPathShort = in.readString();
        this.headPointer = in.readString();
        this.ownerAccount = in.readString();
        this.expandFile1 = in.readString();
        this.expandFile2 = in.readString();
        this.expandFile3 = in.readString();
    }

    /**
     * Android rebuilds instances from a Parcel through CREATOR; createFromParcel only calls the
     * protected constructor.
     */
    public static final Creator<FavoriteEntity> CREATOR = new Creator<FavoriteEntity>() {
        @Override
        public FavoriteEntity createFromParcel(Parcel source) {
            return new FavoriteEntity(source);
        }

        @Override
        public FavoriteEntity[] newArray(int size) {
            // Returns an array of null slots of the requested size for the caller to fill.
            return new FavoriteEntity[size];
        }
    };
}
