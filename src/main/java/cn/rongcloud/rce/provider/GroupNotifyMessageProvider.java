/*
 * Builds the one-line text shown in the chat for group notification messages. The localized string
 * is chosen by the message's action type and, for several actions, by whether the group is a
 * custom group or a department group. Operator and target names come from group member caches
 * through GroupTask or RongContext, and fall back to the names carried in the message. The current
 * user is shown with a "you" string instead of a name. bindView puts the same text that
 * getContentSummary returns into the holder's text view, so a chat item and its summary read
 * alike.
 */
package cn.rongcloud.rce.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.model.GroupInfo;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;

import java.util.List;

@SuppressWarnings("all")
@ProviderTag(messageContent = GroupNotifyMessage.class, showPortrait = false, centerInHorizontal = true, showProgress = false, showSummaryWithName = false)
public class GroupNotifyMessageProvider extends AbsGroupNotifyMessageProvider<GroupNotifyMessage> {

    /**
     * Expects the view's tag to be the ViewHolder set when the view was created. The text is
     * rebuilt on every bind, so a name written to the cache since the last bind is read again on
     * this bind.
     */
    @Override
    public void bindView(View view, GroupNotifyMessage content) {
        ViewHolder holder = (ViewHolder) view.getTag();

        Spannable spannable = getContentSummary(view.getContext(), content);

        holder.contentTextView.setText(spannable);
    }

    @Override
    public Spannable getContentSummary(Context context, GroupNotifyMessage content) {
        // Starts empty, so an action that sets no text, such as ACTION_NOTICE, returns an empty
        // span rather than null.
        SpannableString spannable = new SpannableString("");
        switch (content.getActionType()) {
            case ACTION_CREATE:
                //创建群通知
                if (content.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                    // A group created by another member names that member; a group created by the
                    // current user uses the uppercase "you" string instead.
                    if (!content.getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId())) {
                        GroupUserInfo groupUserInfo = RongContext.getInstance().getGroupUserInfoFromCache(content.getGroupId(), content.getOperatorId());

                        String operator = null;
                        if (groupUserInfo != null && !TextUtils.isEmpty(groupUserInfo.getNickname())) {
                            operator = groupUserInfo.getNickname();
                        } else {
                            // On a cache miss the operator name shipped in the message is shown
                            // this time. The lookup
                            // below only refreshes the cache, so the name appears on a later
                            // render.
                            operator = content.getOperatorName();
                            //加载显示名并刷新群成员缓存
                            GroupTask.getInstance().getDisplayName(content.getGroupId(), content.getOperatorId(), content.getOperatorName(),
                                    new SimpleResultCallback<String>() {
                                        @Override
                                        public void onSuccessOnUiThread(String result) {
                                            // When the device language is "zh", a space is
                                            // appended to the resolved name before it is stored,
                                            // so text built from the stored name later carries
                                            // that trailing space.
                                            if (context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                                                result += " ";
                                            }
                                            // Stores the resolved name as this operator's group
                                            // member entry through refreshGroupUserInfoCache,
                                            // keyed by group id and operator id.
                                            GroupUserInfo newGroupUserInfo = new GroupUserInfo(content.getGroupId(), content.getOperatorId(), result);
                                            IMTask.IMKitApi.refreshGroupUserInfoCache(newGroupUserInfo);
                                        }
                                    });
                        }
                        spannable = new SpannableString(context.getString(R.string.rc_item_created_group, operator));
                    } else {
                        String me = context.getString(cn.rongcloud.rce.R.string.rce_group_you_uppercase);
                        spannable = new SpannableString(context.getString(R.string.rc_item_created_group, me));
                    }
                    break;
                } else {
                    //创建部门通知
                    spannable = new SpannableString(context.getString(cn.rongcloud.rce.R.string.rce_group_department_create_welcome, content.getGroupName()));
                    break;
                }

            case ACTION_DISMISS:
                //解散群通知
                spannable = new SpannableString(context.getString(cn.rongcloud.rce.R.string.rce_group_dismissed));
                break;
            case ACTION_NOTICE:
                //群公告的通知
                break;
            case ACTION_RENAME:
                //改名字的通知
                String groupName = content.getGroupName();
                // Custom groups get a text naming the operator and the quoted new name; department
                // groups get only the new name.
                if (content.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                    //群聊
                    String operator = null;
                    if (!content.getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId())) {
                        // Another member's cached name gets a trailing space, but the "you" string
                        // used for the current user gets none.
                        operator = GroupTask.getInstance().getGroupUserCacheName(content.getGroupId(), content.getOperatorId(), content.getOperatorName()) + " ";
                    } else {
                        operator = context.getString(R.string.rc_item_you);
                    }
                    // Wraps the new name in double quotes, so Team becomes "Team" inside the
                    // message text.
                    groupName = "\"" + groupName + "\"";
                    spannable = new SpannableString(context.getString(R.string.rc_item_change_group_name, operator, groupName));
                    break;
                } else {
                    //部门聊天室
                    spannable = new SpannableString(context.getString(cn.rongcloud.rce.R.string.rce_group_rename, groupName));
                    break;
                }

            case ACTION_NOTICE_DELETE:
                //清公告的通知
                String operator = null;
                // Uses the same operator rule as the rename case but adds no space, and puts the
                // name directly in front of the "notice cleared" string.
                if (!content.getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId())) {
                    operator = GroupTask.getInstance().getGroupUserCacheName(content.getGroupId(), content.getOperatorId(), content.getOperatorName());
                } else {
                    operator = context.getString(R.string.rc_item_you);
                }
                spannable = new SpannableString(operator + context.getString(cn.rongcloud.rce.R.string.rce_group_notice_cleared));
                break;
            // Only the first target id and first target name are read as the new owner, so the
            // message must carry at least one of each. The string is picked from four choices:
            // group type crossed with whether that first target is the current user.
            case ACTION_UPDATE_GROUP_MANAGER:
                //转让群主的通知
                if (content.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                    //群聊
                    if (content.getTargetUserIds().get(0).equals(IMTask.IMKitApi.getCurrentUserId())) {
                        String me = context.getString(cn.rongcloud.rce.R.string.rce_group_you_uppercase);
                        spannable = new SpannableString(me + context.getString(cn.rongcloud.rce.R.string.rce_become_new_group_owner_you));
                        break;
                    } else {
                        String user = GroupTask.getInstance().getGroupUserCacheName(content.getGroupId(), content.getTargetUserIds().get(0), content.getTargetUserNames().get(0));
                        spannable = new SpannableString(user + context.getString(cn.rongcloud.rce.R.string.rce_become_new_group_owner));
                        break;
                    }
                } else {
                    //部门聊天
                    if (content.getTargetUserIds().get(0).equals(IMTask.IMKitApi.getCurrentUserId())) {
                        String me = context.getString(cn.rongcloud.rce.R.string.rce_group_you_uppercase);
                        spannable = new SpannableString(me + context.getString(cn.rongcloud.rce.R.string.rce_become_new_group_owner_you_department));
                        break;
                    } else {
                        String user = GroupTask.getInstance().getGroupUserCacheName(content.getGroupId(), content.getTargetUserIds().get(0), content.getTargetUserNames().get(0));
                        spannable = new SpannableString(user + context.getString(cn.rongcloud.rce.R.string.rce_become_new_group_owner_department));
                        break;
                    }
                }
            case ACTION_MUTE_OPEN:
                //全员禁言的通知
                spannable = new SpannableString(context.getString(cn.rongcloud.rce.R.string.rce_group_all_mute_on));
                break;
            case ACTION_MUTE_CLOSE:
                //解除全员禁言通知
                spannable = new SpannableString(context.getString(cn.rongcloud.rce.R.string.rce_group_all_mute_off));
                break;
            case ACTION_MUTE_ADD:
                //指定成员禁言的通知
                List<String> addTargetUserNames = content.getTargetUserNames();
                List<String> addTargetUserIds = content.getTargetUserIds();
                // Joins the resolved names with the member separator string. For example, names A,
                // B and C with separator S give "ASBSC". Ids are read at the same index as names,
                // so the id list needs at least as many entries as the name list. Exactly one name
                // selects the singular string; any other count, zero included, selects the plural
                // one.
                String names = "";
                for (int i = 0; i < addTargetUserNames.size(); i++) {
                    if (0 == i) {
                        names += GroupTask.getInstance().getGroupUserCacheName(content.getGroupId(), addTargetUserIds.get(i), addTargetUserNames.get(i));
                    } else {
                        names += context.getString(cn.rongcloud.rce.R.string.rce_group_member_split) + GroupTask.getInstance().getGroupUserCacheName(content.getGroupId(), addTargetUserIds.get(i), addTargetUserNames.get(i));
                    }
                }
                if (addTargetUserNames.size() == 1) {
                    spannable = new SpannableString(context.getString(cn.rongcloud.rce.R.string.rce_group_member_mute_on, names));
                } else {
                    spannable = new SpannableString(context.getString(cn.rongcloud.rce.R.string.rce_group_members_mute_on, names));
                }
                break;
            case ACTION_MUTE_REMOVE:
                //解除指定成员禁言的通知
                List<String> removeTargetUserNames = content.getTargetUserNames();
                List<String> removeTargetUserIds = content.getTargetUserIds();
                // Follows the same join and singular-or-plural rule as the mute-add case above,
                // using the unmute strings.
                String removeName = "";
                for (int i = 0; i < removeTargetUserNames.size(); i++) {
                    if (0 == i) {
                        removeName += GroupTask.getInstance().getGroupUserCacheName(content.getGroupId(), removeTargetUserIds.get(i), removeTargetUserNames.get(i));
                    } else {
                        removeName += context.getString(cn.rongcloud.rce.R.string.rce_group_member_split) + GroupTask.getInstance().getGroupUserCacheName(content.getGroupId(), removeTargetUserIds.get(i), removeTargetUserNames.get(i));
                    }
                }
                if (removeTargetUserNames.size() == 1) {
                    spannable = new SpannableString(context.getString(cn.rongcloud.rce.R.string.rce_group_member_mute_off, removeName));
                } else {
                    spannable = new SpannableString(context.getString(cn.rongcloud.rce.R.string.rce_group_members_mute_off, removeName));
                }
                break;
            // Any action type not handled above shows the generic unknown-message string.
            default:
                spannable = new SpannableString(context.getString(R.string.rc_message_unknown));
                break;
        }
        return spannable;
    }

}
