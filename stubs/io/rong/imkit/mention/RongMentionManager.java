/* Stand-in for the IM SDK's UI kit (not served by any registry): "@" mentions in the input field of the open
 * conversation: "@" typed in a group asks the app's listener to pick a member, mentionMember puts "@name " into the
 * field, and the send button collects the mentioned users whose "@name" is still in the text. */
package io.rong.imkit.mention;

import android.text.Editable;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;

public class RongMentionManager {
    private static final RongMentionManager INSTANCE = new RongMentionManager();
    private final List<UserInfo> mentioned = new ArrayList<>();
    private IMentionedInputListener listener;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private EditText editText;

    public static RongMentionManager getInstance() {
        return INSTANCE;
    }

    public void setMentionedInputListener(IMentionedInputListener listener) {
        this.listener = listener;
    }

    /** The input bar of this conversation opened. */
    public void createInstance(Conversation.ConversationType type, String targetId, EditText editText) {
        this.conversationType = type;
        this.targetId = targetId;
        this.editText = editText;
        mentioned.clear();
    }

    public void destroyInstance(Conversation.ConversationType type, String targetId) {
        if (type == conversationType && targetId != null && targetId.equals(this.targetId)) {
            editText = null;
            mentioned.clear();
        }
    }

    /** Called by the input bar for every change of its text. */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (count == 1 && s.charAt(start) == '@' && conversationType == Conversation.ConversationType.GROUP && listener != null) {
            listener.onMentionedInput(conversationType, targetId);
        }
    }

    /** Puts "name " after a just typed "@" at the cursor, else "@name ". */
    public void mentionMember(UserInfo userInfo) {
        if (editText == null || userInfo == null) {
            return;
        }
        Editable text = editText.getText();
        int cursor = Math.max(editText.getSelectionStart(), 0);
        boolean at = cursor > 0 && text.charAt(cursor - 1) == '@';
        text.insert(cursor, (at ? "" : "@") + userInfo.getName() + " ");
        mentioned.add(userInfo);
    }

    /** The mentions of the text about to be sent (null without any); the list starts again. */
    public MentionedInfo onSendButtonClick() {
        String text = editText != null ? editText.getText().toString() : "";
        List<String> ids = new ArrayList<>();
        for (UserInfo u : mentioned) {
            if (text.contains("@" + u.getName()) && !ids.contains(u.getUserId())) {
                ids.add(u.getUserId());
            }
        }
        mentioned.clear();
        return ids.isEmpty() ? null : new MentionedInfo(MentionedInfo.MentionedType.PART, ids, null);
    }
}
