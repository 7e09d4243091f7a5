package cn.rongcloud.rce.lib.model;

/**
 * The user's settings for one conversation, as t_conversation keeps them.
 */
public class ConversationInfo {
    private final boolean top;
    private final boolean mute;

    public ConversationInfo(boolean top, boolean mute) {
        this.top = top;
        this.mute = mute;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isMute() {
        return mute;
    }
}
