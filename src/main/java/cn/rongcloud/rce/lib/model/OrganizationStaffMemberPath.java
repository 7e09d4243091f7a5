package cn.rongcloud.rce.lib.model;

/**
 * Where one staff member sits: the member's id and one depart path ("type;;id" segments joined by
 * ";;;", the top first). A member under two parents has two paths. Equal id and path make equal
 * objects.
 */
public class OrganizationStaffMemberPath {
    private final String id;
    private final String departPath;
    private boolean executive;

    public OrganizationStaffMemberPath(String id, String departPath) {
        this.id = id;
        this.departPath = departPath == null ? "" : departPath;
    }

    public String getId() {
        return id;
    }

    public String getDepartPath() {
        return departPath;
    }

    public boolean isExecutive() {
        return executive;
    }

    public void setExecutive(boolean executive) {
        this.executive = executive;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OrganizationStaffMemberPath)) {
            return false;
        }
        OrganizationStaffMemberPath other = (OrganizationStaffMemberPath) o;
        return id.equals(other.id) && departPath.equals(other.departPath);
    }

    @Override
    public int hashCode() {
        return id.hashCode() * 31 + departPath.hashCode();
    }
}
