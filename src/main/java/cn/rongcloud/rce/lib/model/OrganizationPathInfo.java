/*
 * Immutable step of a tree path: the node's id, its display name and its OrganizationType, all
 * fixed in the constructor with no setters.
 */
package cn.rongcloud.rce.lib.model;

/**
 * One step of a path through the organization tree.
 */
public class OrganizationPathInfo {
    private final String id;
    private final String name;
    private final OrganizationType type;

    public OrganizationPathInfo(String id, String name, OrganizationType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public OrganizationType getType() {
        return type;
    }
}
