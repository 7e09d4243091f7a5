/*
 * Carries one staff member in three ways: Gson fills its fields from JSON under the
 * @SerializedName keys, setters fill it by hand, and Parcelable lets Android pass it between
 * components by writing every field to a Parcel and reading them back in the same order. The user
 * type is kept as an int code and turned into a UserType only when read. Executive status is not
 * stored but derived from executiveLevel.
 */
package cn.rongcloud.rce.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A staff member as the server sends it and t_staff keeps it. extra3 is the member's account in the
 * company's own login system (t_staff.vchar_p3).
 */
public class StaffInfo implements Parcelable {
    /**
     * userId is read from the JSON key id, and its setter is named setId.
     */
    @SerializedName("id")
    private String userId;
    private String name;
    private String alias;
    private String mobile;
    private String tel;
    private String email;
    @SerializedName("portrait_url")
    private String portraitUrl;
    @SerializedName("portrait_big_url")
    private String portraitBigUrl;
    @SerializedName("depart_id")
    private String departId;
    @SerializedName("depart_name")
    private String departmentName;
    @SerializedName("depart_path")
    private String departPath;
    @SerializedName("company_id")
    private String companyId;
    private String duty;
    @SerializedName("supervisor_id")
    private String supervisorId;
    @SerializedName("supervisor_name")
    private String supervisorName;
    /**
     * Kept as the raw int code; Gson reads it as a number and getUserType converts it on each
     * call.
     */
    @SerializedName("user_type")
    private int userType;
    private int state;
    /**
     * Any level above 0 makes isExecutive true; 0 or a negative level reads as not executive.
     */
    @SerializedName("executive_level")
    private int executiveLevel;
    private long version;
    /**
     * Filled from the JSON key account.
     */
    @SerializedName("account")
    private String extra3;

    /**
     * Public no-argument constructor that leaves every field at its default (null or 0); Gson uses
     * such a constructor when one exists.
     */
    public StaffInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public void setId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getPortraitBigUrl() {
        return portraitBigUrl;
    }

    public void setPortraitBigUrl(String portraitBigUrl) {
        this.portraitBigUrl = portraitBigUrl;
    }

    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDepartPath() {
        return departPath;
    }

    public void setDepartPath(String departPath) {
        this.departPath = departPath;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getSupervisorId() {
        return supervisorId;
    }

    public void setSupervisorId(String supervisorId) {
        this.supervisorId = supervisorId;
    }

    public String getSupervisorName() {
        return supervisorName;
    }

    public void setSupervisorName(String supervisorName) {
        this.supervisorName = supervisorName;
    }

    /**
     * Converts the stored code through UserType.valueOf(int) on every call; what an unknown code
     * maps to is decided by that method.
     */
    public UserType getUserType() {
        return UserType.valueOf(userType);
    }

    public void setUserType(UserType userType) {
        // Null is stored as code 0, so setUserType(null) followed by getUserType returns whatever
        // UserType.valueOf(0) gives.
        this.userType = userType == null ? 0 : userType.getValue();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isExecutive() {
        // Derived on each call, e.g. executiveLevel 2 gives true and 0 gives false; there is no
        // setExecutive, only setExecutiveLevel.
        return executiveLevel > 0;
    }

    public int getExecutiveLevel() {
        return executiveLevel;
    }

    public void setExecutiveLevel(int executiveLevel) {
        this.executiveLevel = executiveLevel;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getExtra3() {
        return extra3;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: 15 strings, three ints, one
     * long, then extra3; a field added to one method must go at the same place in the other, or
     * every later field is read from the wrong position.
     */
    protected StaffInfo(Parcel in) {
        userId = in.readString();
        name = in.readString();
        alias = in.readString();
        mobile = in.readString();
        tel = in.readString();
        email = in.readString();
        portraitUrl = in.readString();
        portraitBigUrl = in.readString();
        departId = in.readString();
        departmentName = in.readString();
        departPath = in.readString();
        companyId = in.readString();
        duty = in.readString();
        supervisorId = in.readString();
        supervisorName = in.readString();
        // userType travels as its raw int code, so the UserType conversion happens only in
        // getUserType.
        userType = in.readInt();
        state = in.readInt();
        executiveLevel = in.readInt();
        version = in.readLong();
        extra3 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is what the Parcel constructor reads back, including for copies built
        // by CREATOR; Parcel.writeString accepts null, and readString returns it as null.
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(alias);
        dest.writeString(mobile);
        dest.writeString(tel);
        dest.writeString(email);
        dest.writeString(portraitUrl);
        dest.writeString(portraitBigUrl);
        dest.writeString(departId);
        dest.writeString(departmentName);
        dest.writeString(departPath);
        dest.writeString(companyId);
        dest.writeString(duty);
        dest.writeString(supervisorId);
        dest.writeString(supervisorName);
        dest.writeInt(userType);
        dest.writeInt(state);
        dest.writeInt(executiveLevel);
        dest.writeLong(version);
        dest.writeString(extra3);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances; createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<StaffInfo> CREATOR = new Creator<StaffInfo>() {
        @Override
        public StaffInfo createFromParcel(Parcel in) {
            return new StaffInfo(in);
        }

        @Override
        public StaffInfo[] newArray(int size) {
            // Returns an array of nulls of the given size, as the Parcelable.Creator contract
            // requires.
            return new StaffInfo[size];
        }
    };
}
