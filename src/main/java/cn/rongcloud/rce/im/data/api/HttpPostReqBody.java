package cn.rongcloud.rce.im.data.api;

/**
 * 聊天接口请求body
 */
public class HttpPostReqBody {
    /**
     * Each request fills only its own field: the red packet check the issue id, the invite the
     * invited users. Unset fields stay 0 or null.
     */
    private int issueId;        //红包id
    private String users;       //被邀请的用户

    public void setIssueId(int issueId) {
        this.issueId = issueId;
    }

    public void setUsers(String users) {
        this.users = users;
    }
}
