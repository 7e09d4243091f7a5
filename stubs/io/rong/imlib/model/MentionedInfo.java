/* Stand-in for the IM SDK (not served by any registry): whom a message mentions (@). */
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the type has a setter in this stub; the SDK's MentionedInfo also lets the id list and the
 * mentioned content be set.
 */
public class MentionedInfo {
    public enum MentionedType {
        NONE, ALL, PART
    }

    private MentionedType type;
    private List<String> mentionedUserIdList;
    private String mentionedContent;

    public MentionedInfo(MentionedType type, List<String> mentionedUserIdList, String mentionedContent) {
        this.type = type;
        this.mentionedUserIdList = mentionedUserIdList != null ? mentionedUserIdList : new ArrayList<String>();
        this.mentionedContent = mentionedContent;
    }

    public MentionedType getType() {
        return type;
    }

    public void setType(MentionedType type) {
        this.type = type;
    }

    public List<String> getMentionedUserIdList() {
        return mentionedUserIdList;
    }

    public String getMentionedContent() {
        return mentionedContent;
    }
}
