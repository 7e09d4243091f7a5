/*
 * Holds one contact's record as 31 string fields plus one boolean favorite flag, and lets that
 * record pass between Android components as a Parcelable. Callers either fill all 32 fields at
 * once through the full constructor, or start from the empty constructor and use the setters. No
 * method checks, trims or converts a value, so null and empty strings are kept exactly as given.
 * writeToParcel flattens the fields in a fixed order, and the Parcel constructor reached through
 * CREATOR reads them back in that same order. The two lists together are the only description of
 * the wire format, so they must always change together.
 */
package com.calsalia.databaselib.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人存储表Entity
 */
public class ContactEntity implements Parcelable{

    /**
     * 联系人id
     */
    private String id;
    /**
     	* 姓名
     	*/
    private String name;
    /**
     	* oa域账号
     	*/
    private String oaAccount;
    /**
     * Like every String field here it may be null; it is the 4th value in the parcel, between
     * oaAccount and nodeId.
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
     * Stored independently of dept and fullDept; no method here derives one of these from another,
     * so callers must keep them consistent.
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
    private String dept;
    /**
     * 部门全称路径
     */
    private String fullDept;
    /**
     * 城市
     */
    private String city;
    /**
     * 传真
     */
    private String fax;
    /**
     * It is the 28th value in the parcel, so it is the last string written before the isFavorite
     * byte.
     */
    private String headPointer;
    /**
     * 是否是收藏的联系人(false:不是,true:是)
     */
    private boolean isFavorite;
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
     * Assigns every field from its argument. The parameter order matches both the field order and
     * the parcel order, with isFavorite in 29th place between headPointer and expandFile1. Because
     * 31 of the 32 parameters are Strings, swapping two neighbouring arguments still compiles and
     * silently stores the values in the wrong fields, for example a phone number in officeTel.
     */
    public ContactEntity(String id, String name, String oaAccount, String psAccount, String nodeId, String lxAccount,
                         String murphyTenantId, String headIcon, String officeTel, String phoneNum, String sex,
                         String email, String job, String dataFrom, String fullPath, String imUserId, String deptId,
                         String murphyId, String createTime, String updateTime, String userId, String status,
                         String userType, String dept, String fullDept, String city, String fax, String headPointer,
                         boolean isFavorite, String expandFile1, String expandFile2, String expandFile3) {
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
        this.dept = dept;
        this.fullDept = fullDept;
        this.city = city;
        this.fax = fax;
        this.headPointer = headPointer;
        this.isFavorite = isFavorite;
        this.expandFile1 = expandFile1;
        this.expandFile2 = expandFile2;
        this.expandFile3 = expandFile3;
    }

    /**
     * Leaves every String null and isFavorite false; callers then populate fields one by one with
     * the setters.
     */
    public ContactEntity() {
    }

    /**
     * The accessors below read and write fields directly, with no validation or copying; a setter
     * given null stores null, and writeToParcel later writes that null as is.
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

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getFullDept() {
        return fullDept;
    }

    public void setFullDept(String fullDept) {
        this.fullDept = fullDept;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getHeadPointer() {
        return headPointer;
    }

    public void setHeadPointer(String headPointer) {
        this.headPointer = headPointer;
    }

    /**
     * Named getIsFavorite and setIsFavorite rather than isFavorite, so JavaBeans-style property
     * lookup sees a property called isFavorite.
     */
    public boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean favorite) {
        isFavorite = favorite;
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
     * Returns 0 because nothing written by writeToParcel is a file descriptor; only strings and
     * one byte go into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 31 strings and one byte in field declaration order. Parcel accepts null strings and
     * readString returns them as null, so unset fields survive the round trip. Any new field must
     * be added here and at the same position in the Parcel constructor.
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
        dest.writeString(this.dept);
        dest.writeString(this.fullDept);
        dest.writeString(this.city);
        dest.writeString(this.fax);
        dest.writeString(this.headPointer);
        // Parcel has no boolean write here, so the flag travels as a byte: true is sent as 1 and
        // false as 0, and the Parcel constructor decodes it with a != 0 test.
        dest.writeByte(this.isFavorite ? (byte) 1 : (byte) 0);
        dest.writeString(this.expandFile1);
        dest.writeString(this.expandFile2);
        dest.writeString(this.expandFile3);
    }

    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel wrote them. Reads
     * are positional, not keyed by name. If fax were read before city, the city value would land
     * in fax and the fax value in city, and every later read would stay in step only by chance.
     */
    protected ContactEntity(Parcel in) {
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
        this.dept = in.readString();
        this.fullDept = in.readString();
        this.city = in.readString();
        this.fax = in.readString();
        this.headPointer = in.readString();
        // Any nonzero byte is read as true, so only the 0 written for false gives false.
        this.isFavorite = in.readByte() != 0;
        // The three expandFile strings follow the byte, as values 30 to 32; a read that skipped
        // the byte would shift all three.
        this.expandFile1 = in.readString();
        this.expandFile2 = in.readString();
        this.expandFile3 = in.readString();
    }


    /**
     * Android uses CREATOR to rebuild instances from a Parcel; createFromParcel only delegates to
     * the protected constructor, so all parsing lives there.
     */
    public static final Creator<ContactEntity> CREATOR = new Creator<ContactEntity>() {
        @Override
        public ContactEntity createFromParcel(Parcel source) {
            return new ContactEntity(source);
        }

        @Override
        public ContactEntity[] newArray(int size) {
            // Returns an array of the requested length whose slots are all null; the caller fills
            // it.
            return new ContactEntity[size];
        }
    };
}
