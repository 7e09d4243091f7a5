package cn.rongcloud.rce.lib.model;

/**
 * The answer to an invitation: whether the invited must first be approved by the manager.
 */
public class GroupInviteInfo {
    private final boolean needJoinPermit;

    public GroupInviteInfo(boolean needJoinPermit) {
        this.needJoinPermit = needJoinPermit;
    }

    public boolean getNeedJoinPermit() {
        return needJoinPermit;
    }
}
