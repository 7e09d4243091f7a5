/*
 * Turns the messages checked in a conversation into a list and hands it to ForwardActivity for a
 * multi-message forward. onClick keeps the checked messages in the order getCheckedMessages
 * returns them and drops those the filter rejects. It then either shows a toast when none remain
 * or starts the forward screen for a result.
 */
package cn.rongcloud.rce.ui.forward;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;

import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.NotificationMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;

/**
 * The forward button of the bar shown while messages are picked: forwards the picked messages
 * one by one. Notices, voice messages and messages that were not sent are left out.
 */
public class ForwardClickActions implements IClickActions {
    /**
     * Request code the forward screen's result comes back under. startActivityForResult is called
     * on the hosting activity, not the fragment, so the result reaches that activity.
     */
    private static final int REQUEST_FORWARD = 81;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rce_ic_forward);
    }

    @Override
    public void onClick(Fragment curFragment) {
        ArrayList<Message> messages = new ArrayList<>();
        // The fragment must be a ConversationFragment; any other fragment fails here with a
        // ClassCastException.
        for (Message message : ((ConversationFragment) curFragment).getCheckedMessages()) {
            MessageContent content = message.getContent();
            boolean notice = content instanceof NotificationMessage || content instanceof GroupNotifyMessage
                    || content instanceof GroupMemberChangedNotifyMessage;
            boolean unsent = message.getSentStatus() == Message.SentStatus.FAILED
                    || message.getSentStatus() == Message.SentStatus.CANCELED;
            if (!notice && !unsent && !(content instanceof VoiceMessage)) {
                messages.add(message);
            }
        }
        // Example: three checked messages that are all voice messages leave the list empty, so
        // only the toast shows and no screen opens.
        if (messages.isEmpty()) {
            Toast.makeText(curFragment.getActivity(), R.string.rce_forward_message_none, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(curFragment.getActivity(), ForwardActivity.class);
        // false tells ForwardActivity to read FORWARD_MESSAGE_LIST rather than FORWARD_MESSAGE.
        intent.putExtra(ForwardConst.SINGLE_FORWARD, false);
        intent.putParcelableArrayListExtra(ForwardConst.FORWARD_MESSAGE_LIST, messages);
        curFragment.getActivity().startActivityForResult(intent, REQUEST_FORWARD);
    }
}
