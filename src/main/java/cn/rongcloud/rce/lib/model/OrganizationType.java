package cn.rongcloud.rce.lib.model;

/**
 * Kind of a node in the organization tree; the value is the one in t_organization_member.type and
 * in depart paths ("type;;id" segments).
 */
public enum OrganizationType {
    STAFF(0),
    DEPARTMENT(1),
    NORMAL_COMPANY(2),
    INDEPENDENT_COMPANY(3);

    private final int value;

    OrganizationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static OrganizationType valueOf(int value) {
        for (OrganizationType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return STAFF;
    }
}
