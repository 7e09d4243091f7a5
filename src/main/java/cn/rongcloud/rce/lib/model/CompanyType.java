package cn.rongcloud.rce.lib.model;

/**
 * NORMAL companies belong to the group's tree; an INDEPENDENT company keeps its own tree. The value
 * is the one in t_company.type.
 */
public enum CompanyType {
    NORMAL(0),
    INDEPENDENT(1);

    private final int value;

    CompanyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static CompanyType valueOf(int value) {
        return value == INDEPENDENT.value ? INDEPENDENT : NORMAL;
    }
}
