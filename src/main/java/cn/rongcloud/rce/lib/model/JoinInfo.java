package cn.rongcloud.rce.lib.model;

/**
 * How someone came to join a group (sent along as JSON): who shared the way in, and the way.
 */
public class JoinInfo {

    public enum ActionType {
        ACTION_UNSUPPORT,
        SCANNER,
        CLEAR_UNREAD
    }

    private String operatorId;
    private ActionType type;

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public ActionType getType() {
        return type;
    }

    public void setType(ActionType type) {
        this.type = type;
    }
}
