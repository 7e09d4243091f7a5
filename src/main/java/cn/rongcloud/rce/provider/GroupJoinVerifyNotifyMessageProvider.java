/*
 * Builds the notice text for group join-verification messages, which are shown centered without a
 * portrait or progress. bindView puts the result of getContentSummary into the parent's content
 * text view, so list rows and summaries share one text path. The text names the requester, the
 * receiver and the group through one format string. Names come from the group-user cache when the
 * message carries no join info, and from display-name lookups when it does.
 */
package cn.rongcloud.rce.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.message.GroupJoinVerifyNotifyMessage;
import cn.rongcloud.rce.lib.model.JoinInfo;
import cn.rongcloud.rce.lib.model.LastReceiverInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;

import com.google.gson.Gson;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.ProviderTag;
import io.rong.imlib.model.UserInfo;

@ProviderTag(
        messageContent = GroupJoinVerifyNotifyMessage.class,
        centerInHorizontal = true,
        showPortrait = false,
        showProgress = false,
        showSummaryWithName = false)
public class GroupJoinVerifyNotifyMessageProvider extends AbsGroupNotifyMessageProvider<GroupJoinVerifyNotifyMessage> {

    @Override
    public void bindView(View v, GroupJoinVerifyNotifyMessage data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // A null summary, returned for clear-unread actions, leaves the text view empty.
        Spannable spannable = getContentSummary(v.getContext(), data);
        holder.contentTextView.setText(spannable);
    }

    @Override
    public Spannable getContentSummary(final Context context, GroupJoinVerifyNotifyMessage data) {
        // Starts empty, so a message with no receiver info or no group id yields empty text rather
        // than null.
        SpannableString spannableString = new SpannableString("");
        LastReceiverInfo info = data.getLastReceiverInfo();
        if (info != null && !TextUtils.isEmpty(info.getGroupId())) {
            final String joinInfoJson = data.getLastReceiverInfo().getJoinInfo();
            // 没有 joinInfo 时使用缓存的成员名称
            if (TextUtils.isEmpty(joinInfoJson)) {
                // Each cache lookup gets the group id, the user id and the name carried in the
                // message.
                String requesterCacheName = GroupTask.getInstance().getGroupUserCacheName(info.getGroupId(), info.getRequesterId(), info.getRequesterName());
                String receiverCacheName = GroupTask.getInstance().getGroupUserCacheName(info.getGroupId(), info.getReceiverId(), info.getReceiverName());
                spannableString = new SpannableString(context.getString(R.string.rce_group_invite_notify,
                        requesterCacheName,
                        receiverCacheName,
                        info.getGroupName()));
            } else {
                // 清除未读的消息不显示
                if (data.getActionType().equals(GroupJoinVerifyNotifyMessage.GroupReceiverActionType.CLEAR_UNREAD)) {
                    return null;
                }
                // The join-info JSON is parsed with Gson, and its operator id stands in as the
                // requester.
                final JoinInfo joinInfo = new Gson().fromJson(joinInfoJson, JoinInfo.class);
                // getDisplayName returns a name right away. When the user details load later, the
                // callback posts a UserInfo with the operator id, name and portrait URI on the
                // default EventBus.
                String requesterCacheName = GroupTask.getInstance().getDisplayName(data.getGroupId(), joinInfo.getOperatorId(), new SimpleResultCallback<UserBasicInfo>() {
                    @Override
                    public void onSuccessOnUiThread(UserBasicInfo userBasicInfo) {
                        EventBus.getDefault().post(new UserInfo(joinInfo.getOperatorId(), userBasicInfo.getName(),
                                Uri.parse(userBasicInfo.getPortraitUrl())));
                    }
                });
                // The receiver uses the getDisplayName overload that takes the message's name
                // instead of a callback.
                String receiverCacheName = GroupTask.getInstance().getDisplayName(info.getGroupId(), info.getReceiverId(), info.getReceiverName());
                spannableString = new SpannableString(context.getString(R.string.rce_group_invite_notify,
                        requesterCacheName,
                        receiverCacheName,
                        info.getGroupName()));
            }
        }
        return spannableString;
    }

}
