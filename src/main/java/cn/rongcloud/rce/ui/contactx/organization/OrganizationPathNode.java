package cn.rongcloud.rce.ui.contactx.organization;

/**
 * One piece of the organization path bar: a company or department by id and name. Two nodes are
 * equal when their ids are, so the path never holds the same organization twice.
 */
public class OrganizationPathNode {
    private String id;
    private String name;

    public OrganizationPathNode(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OrganizationPathNode)) {
            return false;
        }
        OrganizationPathNode other = (OrganizationPathNode) o;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
