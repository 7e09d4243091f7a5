package cn.rongcloud.rce.lib.model;

/**
 * A user's presence on one platform (e.g. "Login_Status_Mobile"), with the time it was set.
 */
public class LoginStatus {

    public enum LOGIN_STATUS {
        online,
        busy,
        left,
        offline;

        /** The status a presence value names, or null for an unknown value. */
        public static LOGIN_STATUS fromString(String value) {
            for (LOGIN_STATUS status : values()) {
                if (status.name().equalsIgnoreCase(value)) {
                    return status;
                }
            }
            return null;
        }
    }

    private final String platform;
    private final LOGIN_STATUS status;
    private final long updateDt;

    public LoginStatus(String platform, LOGIN_STATUS status, long updateDt) {
        this.platform = platform;
        this.status = status;
        this.updateDt = updateDt;
    }

    public String getPlatform() {
        return platform;
    }

    public LOGIN_STATUS getStatus() {
        return status;
    }

    public long getUpdateDt() {
        return updateDt;
    }
}
