/*
 * Holds one user's login credentials, profile fields, server address and several integer settings,
 * plus permission data in two forms. Permissions arrive as a single int whose binary digits are
 * kept as characters and tested by one-based bit number. Per-permission integer parameters live in
 * a map that setPurviewParams merges into and getPurviewParam reads, falling back to zero. Every
 * other member is a plain getter and setter pair over a mutable field, and fields that are never
 * set keep Java defaults of 0 or null.
 */
package com.calsalia.ecloud.model;

import java.util.HashMap;
import java.util.Map;

public class LoginInfo {
    /**
     * The identity and profile values below are stored exactly as given, with no checks, so any of
     * them may be null.
     */
    private String usercode;
    private int userid;
    private String username;
    private String username_en;
    private String sign;
    private int sex;
    private String deptName;
    private int companyid;
    /**
     * Binary digits of the last value given to setPurviews, most significant first; null until
     * that setter is called.
     */
    private char[] purviews;
    private int specialTimeStamp;
    /**
     * The map is never replaced, only added to, so parameters from earlier calls stay until the
     * same key is written again.
     */
    private final Map<Integer, Integer> purviewParams = new HashMap<Integer, Integer>();
    private int saveFlag=0;
    private String loginName="";
    private String loginPassword="";
    private int loginTime;
    private int autoFlag;
    private String serverIP;
    private int serverPort;
    private int albumtime_self;
    private int infotime_self;
    private int Is_info_submit;
    private int Info_submit_time;


    /**
     * These six values are plain ints with no units or checks here; each is read and written only
     * through its own lowercase-named getter and setter.
     */
    private int vgrouptime;
    private int blacktime;
    private int defaultfreqcontacttime;
    private int freqdepttime;
    private int freqcontacttime;
    private int grouptime;

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername_en() {
        return username_en;
    }
    public void setUsername_en(String username_en) {
        this.username_en = username_en;
    }

    public int getSex() {
        return sex;
    }
    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSign() {
        return sign;
    }
    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getUsercode() {
        return usercode;
    }
    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public int getCompanyid() {
        return companyid;
    }
    public void setCompanyid(int companyid) {
        this.companyid = companyid;
    }

    /**
     * Bit 1 is the least significant binary digit; with no permissions set the answer is false.
     */
    public boolean containsPurview(int purviewID) {
        if (this.purviews == null) return false;
        // The check is against the digit count, which drops leading zeros: for value 5 only IDs 1
        // to 3 are tested, and ID 4 returns false because it is a leading zero.
        if (purviewID > this.purviews.length) return false;
        // Converts the one-based bit number to an index from the right end: for 5 ("101", length
        // 3) ID 1 gives index 2 and true, ID 2 gives index 1 and false, and ID 3 gives index 0 and
        // true.
        int i = this.purviews.length - 1 - (purviewID - 1);
        return this.purviews[i] == '1';
    }
    public int getPurviewParam(int paramID) {
        Integer result = this.purviewParams.get(paramID);
        // Unboxes the stored value, or returns 0 when the key is absent or mapped to null, so
        // callers cannot tell an unset parameter from a stored 0.
        return null != result ? result : 0;
    }
    /**
     * Copies each entry in, replacing values for keys already present and keeping all others; the
     * map passed in is not kept.
     */
    public void setPurviewParams(Map<Integer, Integer> params) {
        for(Integer key: params.keySet()) {
            this.purviewParams.put(key, params.get(key));
        }
    }
    public void setPurviews(int purviews) {
        // Integer.toBinaryString keeps no leading zeros, so 0 becomes "0" and 6 becomes "110",
        // while a negative value yields all 32 two's-complement digits, making every ID from 1 to
        // 32 testable.
        this.purviews = Integer.toBinaryString(purviews).toCharArray();
    }
    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }
    public int getSaveFlag() {
        return saveFlag;
    }

    public void setSaveFlag(int saveFlag) {
        this.saveFlag = saveFlag;
    }

    public int getSpecialTimeStamp() {
        return specialTimeStamp;
    }
    public void setSpecialTimeStamp(int specialTimeStamp) {
        this.specialTimeStamp = specialTimeStamp;
    }
    public int geloginTime() {
        return loginTime;
    }
    public void setloginTime(int loginTime) {
        this.loginTime = loginTime;
    }
    public int getautoFlag() {
        return autoFlag;
    }
    public void setautoFlag(int autoFlag) {
        this.autoFlag = autoFlag;
    }
    public String getserverIP() {
        return serverIP;
    }
    public void setserverIP(String serverIP) {
        this.serverIP = serverIP;
    }
    public int getserverPort() {
        return serverPort;
    }
    public void setserverPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public int getalbumtime_self() {
        return albumtime_self;
    }
    public void setalbumtime_self(int albumtime_self) {
        this.albumtime_self = albumtime_self;
    }

    public int getinfotime_self() {
        return infotime_self;
    }
    public void setinfotime_self(int infotime_self) {
        this.infotime_self = infotime_self;
    }

    public int getIs_info_submit() {
        return Is_info_submit;
    }
    public void setIs_info_submit(int is_info_submit) {
        this.Is_info_submit = is_info_submit;
    }

    public int getInfo_submit_time() {
        return Info_submit_time;
    }
    public void setInfo_submit_time(int info_submit_time) {
        this.Info_submit_time = info_submit_time;
    }



    public int getvgrouptime() {
        return vgrouptime;
    }
    public void setvgrouptime(int vgrouptime) {
        this.vgrouptime = vgrouptime;
    }

    public int getblacktime() {
        return blacktime;
    }
    public void setblacktime(int blacktime) {
        this.blacktime = blacktime;
    }

    public int getdefaultfreqcontacttime() {
        return defaultfreqcontacttime;
    }
    public void setdefaultfreqcontacttime(int defaultfreqcontacttime) {
        this.defaultfreqcontacttime = defaultfreqcontacttime;
    }

    public int getfreqdepttime() {
        return freqdepttime;
    }
    public void setfreqdepttime(int freqdepttime) {
        this.freqdepttime = freqdepttime;
    }

    public int getfreqcontacttime() {
        return freqcontacttime;
    }
    public void setfreqcontacttime(int freqcontacttime) {
        this.freqcontacttime = freqcontacttime;
    }

    public int getgrouptime() {
        return grouptime;
    }
    public void setgrouptime(int grouptime) {
        this.grouptime = grouptime;
    }
}
