/*
 * Shows a centered notice when a message is recalled, naming who recalled it. For the current
 * user, bindView and getContentSummary both build the "you recalled" text; for anyone else they
 * build a name followed by the "recalled a message" string. In group chats bindView first tries
 * the member's group nickname, while getContentSummary always uses the user name or id. Clicks and
 * long presses on the notice do nothing.
 */
package cn.rongcloud.rce.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.RecallMessageItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RecallNotificationMessage;

/**
 * 消息撤回 功能模块 UI层
 */
@ProviderTag(messageContent = RecallNotificationMessage.class, showPortrait = false, centerInHorizontal = true, showWarning = false, showProgress = false, showSummaryWithName = false)
public class RceRecallMessageItemProvider extends RecallMessageItemProvider {

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message, null);
        RceRecallMessageItemProvider.ViewHolder holder = new RceRecallMessageItemProvider.ViewHolder();
        holder.contentTextView = (TextView) view.findViewById(R.id.rc_msg);
        // LinkMovementMethod lets any links in the text respond to taps.
        holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, RecallNotificationMessage content, UIMessage message) {
        RceRecallMessageItemProvider.ViewHolder holder = (RceRecallMessageItemProvider.ViewHolder) v.getTag();
        // With a null content or message, or an empty operator id, the method returns before
        // setting text, so the text view keeps what it showed before.
        if (content == null || message == null || TextUtils.isEmpty(content.getOperatorId())) {
            return;
        } else {
            String text = "";
            if (content.getOperatorId().equals(RongIM.getInstance().getCurrentUserId())) {
                text = RongContext.getInstance().getString(R.string.rc_you_recalled_a_message);
            } else {
                UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(content.getOperatorId());
                // In group chats the name is chosen in this order: a non-empty group nickname,
                // then a non-null user name, then the raw operator id. An empty but non-null user
                // name is still used, which leaves only the recalled text.
                if (message.getConversationType() == Conversation.ConversationType.GROUP) {
                    GroupUserInfo groupUserInfo = RongUserInfoManager.getInstance()
                            .getGroupUserInfo(message.getTargetId(), content.getOperatorId());
                    if (groupUserInfo != null && !TextUtils.isEmpty(groupUserInfo.getNickname())) {
                        text = groupUserInfo.getNickname()
                                + RongContext.getInstance().getString(R.string.rc_recalled_a_message);
                    } else if (userInfo != null && userInfo.getName() != null) {
                        text = userInfo.getName()
                                + RongContext.getInstance().getString(R.string.rc_recalled_a_message);
                    } else {
                        text = content.getOperatorId() + RongContext.getInstance().getString(R.string.rc_recalled_a_message);
                    }
                } else {
                    // Outside group chats there is no nickname lookup: a non-null user name is
                    // used, otherwise the operator id.
                    if (userInfo != null && userInfo.getName() != null) {
                        text = userInfo.getName()
                                + RongContext.getInstance().getString(R.string.rc_recalled_a_message);
                    } else {
                        text = content.getOperatorId() + RongContext.getInstance().getString(R.string.rc_recalled_a_message);
                    }
                }
            }
            holder.contentTextView.setText(text);
        }
    }

    @Override
    public Spannable getContentSummary(Context context, RecallNotificationMessage data) {
        String text = null;
        // Returns null rather than an empty span when the data or operator id is missing.
        if (data == null || TextUtils.isEmpty(data.getOperatorId())) {
            return null;
        } else {
            if (data.getOperatorId().equals(RongIM.getInstance().getCurrentUserId())) {
                text = context.getString(R.string.rc_you_recalled_a_message);
            } else {
                // Unlike bindView, there is no group nickname lookup here, so in a group the
                // summary can show a different name than the chat item.
                UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(data.getOperatorId());
                if (userInfo != null && userInfo.getName() != null) {
                    text = userInfo.getName()
                            + context.getString(R.string.rc_recalled_a_message);
                } else {
                    text = data.getOperatorId() + context.getString(R.string.rc_recalled_a_message);
                }
            }
            return new SpannableString(text);
        }
    }

    /**
     * Left empty so that tapping or long-pressing the notice takes no action.
     */
    @Override
    public void onItemClick(View view, int position, RecallNotificationMessage content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(View view, int position, RecallNotificationMessage content, UIMessage message) {

    }

    /**
     * Holds the single text view found in newView; bindView reads it back from the view tag.
     */
    private static class ViewHolder {
        TextView contentTextView;
    }
}
