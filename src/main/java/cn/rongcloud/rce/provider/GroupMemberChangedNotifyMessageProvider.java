/*
 * Turns group member-change notifications into one line of text for kick, join, quit and invite
 * actions, covering both custom and department groups. bindView renders that same text into the
 * content view. Names are resolved through GroupTask's caches, and the current user is replaced
 * with "you"-style strings. In Chinese locales, spaces are padded around names before formatting.
 * When the extra field holds JoinInfo JSON, the named operator comes from it through a
 * display-name lookup, and its callback posts a UserInfo on EventBus once the details load.
 */
package cn.rongcloud.rce.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.JoinInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;

import com.google.gson.Gson;

import io.rong.eventbus.EventBus;
import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imlib.model.UserInfo;

import java.util.List;

@ProviderTag(
        messageContent = GroupMemberChangedNotifyMessage.class,
        centerInHorizontal = true,
        showPortrait = false,
        showProgress = false,
        showSummaryWithName = false
)
public class GroupMemberChangedNotifyMessageProvider extends AbsGroupNotifyMessageProvider<GroupMemberChangedNotifyMessage> {

    private static final String TAG = GroupMemberChangedNotifyMessageProvider.class.getSimpleName();

    @Override
    public void bindView(View v, GroupMemberChangedNotifyMessage data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        Spannable spannable = getContentSummary(v.getContext(), data);
        holder.contentTextView.setText(spannable);
    }

    @Override
    public Spannable getContentSummary(Context context, GroupMemberChangedNotifyMessage message) {
        // Starts empty, so a department-group invite with an empty id list returns empty text.
        SpannableString spannableString = new SpannableString("");
        List<String> names = message.getTargetUserNames();
        List<String> ids = message.getTargetUserIds();
        String userName;
        String groupName;
        switch (message.getActionType()) {
            case ACTION_KICK: // 踢人
                userName = GroupTask.getInstance().getGroupUserCacheName(message.getGroupId(), message.getOperatorId(), message.getOperatorName());
                // When the current user did the kicking, their name becomes the imkit "you"
                // string. Strings without a package prefix come from imkit's R, and the rest come
                // from the rce R.
                if (message.getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId())) {
                    userName = context.getString(R.string.rc_item_you);
                }
                String targetNames = "";
                if (names != null && !names.isEmpty()) {
                    // Each target is mapped to display text. The current user becomes one "you"
                    // string at index 0 and another at later indexes. Any other user gets the
                    // cached group name, with the message's name passed along.
                    for (int i = 0; i < names.size(); i++) {
                        String name = names.get(i);
                        // The id list is read at the name index, so it needs at least as many
                        // entries as the name list.
                        if (message.getTargetUserIds().get(i).equals(IMTask.IMKitApi.getCurrentUserId())) {
                            if (i == 0) {
                                name = context.getString(cn.rongcloud.rce.R.string.rce_group_you_uppercase);
                            } else {
                                name = context.getString(cn.rongcloud.rce.R.string.rce_group_you);
                            }
                        } else {
                            name = GroupTask.getInstance().getGroupUserCacheName(message.getGroupId(), message.getTargetUserIds().get(i), name);
                        }
                        targetNames += name + context.getString(cn.rongcloud.rce.R.string.rce_group_member_split);
                    }
                    // Removes one trailing character. With a one-character separator this drops
                    // the separator after the last name, so "A,B," becomes "A,B".
                    targetNames = targetNames.substring(0, targetNames.length() - 1);
                }
                // 自己被踢出群组
                if (ids != null && ids.size() == 1 && IMTask.IMKitApi.getCurrentUserId().equals(ids.get(0))) {
                    if(message.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                        // 中文环境下名字前后加空格
                        if (context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                            // In a Chinese locale the operator name is padded on both sides before
                            // it fills the format.
                            userName = String.format(" %s ", userName);
                        }
                        // Custom groups fill the format with the target names first and then the
                        // operator. Department groups show a fixed string with no names.
                        spannableString = new SpannableString(String.format(context.getString(R.string.rc_item_remove_self), targetNames, userName));
                    } else {
                        spannableString = new SpannableString(context.getString(cn.rongcloud.rce.R.string.rce_group_remove_self_department));
                    }
                } else {
                    // 中文环境下单个名字前后加空格
                    if (names != null && names.size() == 1 && context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                        targetNames = String.format(" %s ", targetNames);
                    }
                    // 中文环境下操作者名字后加空格
                    if (context.getResources().getConfiguration().locale.getLanguage().equals("zh")
                            && !message.getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId())) {
                        userName = String.format("%s ", userName);
                    }
                    // Custom groups format the operator and then the targets; department groups
                    // format only the targets.
                    if(message.getGroupType() == GroupInfo.GroupType.CUSTOM){
                        spannableString = new SpannableString(String.format(context.getString(R.string.rc_item_remove_group_member), userName, targetNames));
                    }else{
                        spannableString = new SpannableString(String.format(context.getString(cn.rongcloud.rce.R.string.rce_group_remove_member_department), targetNames));
                    }
                }
                break;
            case ACTION_JOIN: // 加群
                String extra = message.getExtra();
                // With no extra, only the joiner is named, followed by the join suffix.
                if (TextUtils.isEmpty(extra)) {
                    userName = GroupTask.getInstance().getGroupUserCacheName(message.getGroupId(), message.getOperatorId(), message.getOperatorName());
                    spannableString = new SpannableString(userName + context.getString(R.string.rc_item_join_group));
                } else {
                    final JoinInfo joinInfo = new Gson().fromJson(extra, JoinInfo.class);
                    String operatorName = GroupTask.getInstance().getGroupUserCacheName(message.getGroupId(), message.getOperatorId(), message.getOperatorName());
                    // The joiner and the sharer (the JoinInfo operator) each become "you" when
                    // they match CacheTask's user id, which is a different source from the IMTask
                    // id used elsewhere here.
                    if (CacheTask.getInstance().getUserId().equals(message.getOperatorId())) {
                        operatorName = context.getString(cn.rongcloud.rce.R.string.rce_group_you);
                    }
                    String sharerName;
                    if (CacheTask.getInstance().getUserId().equals(joinInfo.getOperatorId())) {
                        sharerName = context.getString(cn.rongcloud.rce.R.string.rce_group_you);
                    } else {
                        // Returns a name now, and the callback posts a UserInfo for the sharer
                        // once details load.
                        sharerName = GroupTask.getInstance().getDisplayName(message.getGroupId(), joinInfo.getOperatorId(), new SimpleResultCallback<UserBasicInfo>() {
                            @Override
                            public void onSuccessOnUiThread(UserBasicInfo userBasicInfo) {
                                EventBus.getDefault().post(new UserInfo(joinInfo.getOperatorId(), userBasicInfo.getName(),
                                        Uri.parse(userBasicInfo.getPortraitUrl())));

                            }
                        });
                    }
                    // The format receives the joining person first and the sharer second.
                    spannableString = new SpannableString(String.format(context.getString(cn.rongcloud.rce.R.string.rce_join_group_item_text), operatorName, sharerName));
                }
                break;
            case ACTION_QUIT: // 离开群组
                userName = GroupTask.getInstance().getGroupUserCacheName(message.getGroupId(), message.getOperatorId(), message.getOperatorName());
                // 中文环境下名字后加空格
                if (context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                    userName = String.format("%s ", userName);
                }
                spannableString = new SpannableString(userName + context.getString(R.string.rc_item_quit_groups));
                break;
            case ACTION_INVITE: // 邀请入群
                // 此处的ID指的是被邀请的用户
                if (message.getGroupType() ==  GroupInfo.GroupType.CUSTOM) {
                    String operatorId = message.getOperatorId();
                    // The inviter defaults to the message operator plus a trailing space. Join
                    // info replaces it with a display name plus a space.
                    String operatorName = message.getOperatorName() + " ";
                    if(!TextUtils.isEmpty(message.getExtra())) {
                        final JoinInfo joinInfo = new Gson().fromJson(message.getExtra(), JoinInfo.class);
                        operatorId = joinInfo.getOperatorId();
                        operatorName = GroupTask.getInstance().getDisplayName(message.getGroupId(), operatorId, new SimpleResultCallback<UserBasicInfo>() {
                            @Override
                            public void onSuccessOnUiThread(UserBasicInfo userBasicInfo) {
                                EventBus.getDefault().post(new UserInfo(joinInfo.getOperatorId(), userBasicInfo.getName(), Uri.parse(userBasicInfo.getPortraitUrl())));
                            }
                        }) + " ";
                    }
                    // The check uses operatorId, which may come from the join info. A match swaps
                    // in the "you" string, which has no trailing space.
                    if (operatorId.equals(IMTask.IMKitApi.getCurrentUserId())) {
                        operatorName = context.getString(R.string.rc_item_you);
                    }
                    // 被邀请人的名称
                    if (ids != null && ids.size() == 1 && IMTask.IMKitApi.getCurrentUserId().equals(ids.get(0))) {
                        userName = context.getString(cn.rongcloud.rce.R.string.rce_group_you);
                    } else {
                        String inviteeNames = "";
                        // The loop needs both lists non-null and runs over the names. Separators
                        // go only between entries, so A, B and C become A, separator, B,
                        // separator, C, with no trailing separator.
                        for (int i = 0; names != null && ids != null && i < names.size(); i++) {
                            if (ids.get(i).equals(IMTask.IMKitApi.getCurrentUserId())) {
                                inviteeNames += context.getString(cn.rongcloud.rce.R.string.rce_group_you);
                            } else {
                                inviteeNames += GroupTask.getInstance().getGroupUserCacheName(message.getGroupId(), ids.get(i), names.get(i));
                            }
                            if (i < names.size() - 1) {
                                inviteeNames += context.getString(cn.rongcloud.rce.R.string.rce_group_member_split);
                            }
                        }

                        // 中文环境下名字前后加空格
                        if (context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                            userName = String.format(" %s ", inviteeNames);
                        } else {
                            userName = inviteeNames;
                        }
                    }
                    spannableString = new SpannableString(String.format(context.getString(R.string.rc_item_invitation), operatorName, userName));
                } else if (!ids.isEmpty()) {
                    userName = GroupTask.getInstance().getGroupUserCacheName(message.getGroupId(), ids.get(0), names.get(0));
                    groupName = message.getGroupName();
                    // The current user gets the welcome-you text with only the group name, while
                    // anyone else gets their name plus the group name.
                    if (ids.get(0).equals(IMTask.IMKitApi.getCurrentUserId())) {
                        spannableString = new SpannableString(String.format(context.getString(cn.rongcloud.rce.R.string.rce_group_department_add_welcome_you), groupName));
                    } else {
                        spannableString = new SpannableString(String.format(context.getString(cn.rongcloud.rce.R.string.rce_group_department_add_welcome), userName, groupName));
                    }
                }
                break;
            default:
                // An unknown action shows imkit's unknown-message text and logs the action's enum
                // name.
                spannableString = new SpannableString(context.getString(R.string.rc_message_unknown));
                RceLog.e(TAG, "not support action " + message.getActionType().name());
                break;
        }
        return spannableString;
    }
}
