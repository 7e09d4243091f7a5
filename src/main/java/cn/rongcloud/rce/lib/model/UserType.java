package cn.rongcloud.rce.lib.model;

/**
 * Kind of account behind a user id; the value is the one stored in the user_type columns and sent
 * by the server.
 */
public enum UserType {
    STAFF(0),
    VISITOR(1),
    APPLICATION(2),
    ROBOT(3);

    private final int value;

    UserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static UserType valueOf(int value) {
        for (UserType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return STAFF;
    }
}
