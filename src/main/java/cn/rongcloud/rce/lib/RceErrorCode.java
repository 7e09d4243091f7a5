/*
 * Maps the numeric codes in server answers, plus two codes that arise on the device, to constants
 * with an English message.
 */
package cn.rongcloud.rce.lib;

/**
 * Errors the data layer reports. The values are the codes the app server answers with (10000 is
 * success); NETWORK_ERROR and UNKNOWN arise on the device.
 */
public enum RceErrorCode {
    UNKNOWN(-1, "Unknown error"),
    NETWORK_ERROR(-2, "Network error"),
    NOT_PERMITTED(10001, "Not permitted"),
    NOT_SUPPORT(10002, "Not supported"),
    MISC_FAILURE(10003, "Failure"),
    NOT_IMPLEMENT(10004, "Not implemented"),
    RONG_SERVER_FAILURE(10005, "Server failure"),
    INVALID_PARAMETER(10006, "Invalid parameter"),
    USER_NOT_FOUND(10101, "User not found"),
    USER_USERNAME_PASSWORD_NOT_MATCH(10102, "Account and password do not match"),
    USER_UNAUTHORIZED(10103, "Unauthorized"),
    USER_NO_LOGIN(10104, "Not logged in"),
    USER_DISABLED(10105, "User disabled"),
    USER_BLOCKED(10106, "User blocked"),
    USER_SEND_CODE_OVER_FREQUENCY(10107, "Verification codes requested too often"),
    USER_INVALID_PHONE_NUMBER(10108, "Invalid phone number"),
    USER_VERIFY_CODE_ERROR(10109, "Wrong verification code"),
    USER_VERIFY_CODE_OVER_TIME(10110, "Verification code expired"),
    USER_NAME_INVALID_FORMAT(10111, "Invalid user name"),
    USER_ACCOUNT_LOCKED(10112, "Account locked"),
    USER_OLD_PASSWORD_INVALID(10113, "Old password is wrong"),
    USER_PASSWORD_FORMAT_ERROR(10114, "Password format error"),
    DEVICES_LOCKED(10115, "Too many devices logged in"),
    STAFF_NOT_FOUND(10201, "Staff not found"),
    GROUP_NOT_FOUND(10401, "Group not found"),
    GROUP_OPERATION_MANAGER_ONLY(10402, "Only the group manager may do this"),
    GROUP_NOTICE_NOT_FOUND(10403, "Group notice not found"),
    FRIEND_ALREADY_CREATED(10501, "Already friends");

    /**
     * The code the server answers with; the two device-only errors use the negative values.
     */
    private final int value;
    /**
     * Human-readable text for the error.
     */
    private final String message;

    RceErrorCode(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }

    /** The error a server code stands for; codes this enum does not know give UNKNOWN. */
    public static RceErrorCode valueOf(int value) {
        // Scans every constant in order. For example, 10402 matches GROUP_OPERATION_MANAGER_ONLY.
        for (RceErrorCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        // 10000 matches no constant, so it gives UNKNOWN, like any other code not listed here.
        return UNKNOWN;
    }
}
