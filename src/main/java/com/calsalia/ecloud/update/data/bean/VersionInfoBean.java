/*
 * Gson-mapped response payload for the version query: a need-update flag plus a nested record of
 * the server's version details. Both classes are Serializable, so instances can travel through
 * Intents or Bundles.
 */
package com.calsalia.ecloud.update.data.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VersionInfoBean implements Serializable {

    /**
     * Has no SerializedName, so Gson reads it from a JSON key spelled exactly "isNeedUpdate"; the
     * accessor names drop the "is" only on the Java side.
     */
    private boolean isNeedUpdate;
    /**
     * The JSON object under "serverVersion" is deserialized into this field, so a response without
     * that key leaves it null.
     */
    @SerializedName(value = "serverVersion")
    private VersionInfo versionInfo;

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        isNeedUpdate = needUpdate;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    /**
     * Version details as sent by the server. Every field is a String and maps by its own field
     * name, so dates, numbers and type codes arrive unparsed.
     */
    public static class VersionInfo implements Serializable {
        private String versionNum;
        private String versionDescribe;
        private String buildVer;
        private String installType;
        private String updateMethod;
        private String downloadPath;
        private String createTime;

        public String getVersionNum() {
            return versionNum;
        }

        public void setVersionNum(String versionNum) {
            this.versionNum = versionNum;
        }

        public String getVersionDescribe() {
            return versionDescribe;
        }

        public void setVersionDescribe(String versionDescribe) {
            this.versionDescribe = versionDescribe;
        }

        public String getBuildVer() {
            return buildVer;
        }

        public void setBuildVer(String buildVer) {
            this.buildVer = buildVer;
        }

        public String getInstallType() {
            return installType;
        }

        public void setInstallType(String installType) {
            this.installType = installType;
        }

        public String getUpdateMethod() {
            return updateMethod;
        }

        public void setUpdateMethod(String updateMethod) {
            this.updateMethod = updateMethod;
        }

        public String getDownloadPath() {
            return downloadPath;
        }

        public void setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}
