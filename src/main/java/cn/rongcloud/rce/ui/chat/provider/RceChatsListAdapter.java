package cn.rongcloud.rce.ui.chat.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;

public class RceChatsListAdapter extends ConversationListAdapter {
    private Context context;
    private int lastCount = 0;
    private boolean isUseCircleUnReadView;

    public RceChatsListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        return super.newView(context, position, group);
    }

    @Override
    protected void bindView(View v, int position, final UIConversation data) {
        if (data == null)
            return;

        final ConversationProviderTag tag = RongContext.getInstance().getConversationProviderTag(data.getConversationType().getName());

        if (!data.getNotificationStatus().equals(Conversation.ConversationNotificationStatus.NOTIFY)) {
            data.setUnreadType(UIConversation.UnreadRemindType.REMIND_ONLY);
        } else {
            data.setUnreadType(UIConversation.UnreadRemindType.REMIND_WITH_COUNTING);
        }

        if (isGroupVerifyConversation(data)) {
            data.setUIConversationTitle(context.getResources().getString(R.string.rce_group_join_application));
        } else if (isFileAssistantConversation(data)) {
            data.setUIConversationTitle(context.getResources().getString(R.string.rce_file_transfer));
        }

        super.bindView(v, position, data);
        final ViewHolder holder = (ViewHolder) v.getTag();

        if (data.isTop()) {
            holder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rce_item_top_list_selector));
        }

        if (tag.portraitPosition() == 1) {
            if (!isGroupVerifyConversation(data)) {
                if (data.getUnReadMessageCount() > 0) {
                    setUnreadCountView(holder, data, data.getUnReadMessageCount());
                } else {
                    holder.unReadMsgCountIcon.setVisibility(View.GONE);
                    holder.unReadMsgCount.setVisibility(View.GONE);
                }
            } else {
                setGroupVerifyView(holder, data);
            }
        }
    }

    /**
     * 设置加群审批Item布局
     */
    private void setGroupVerifyView(final ViewHolder holder, final UIConversation data) {
        data.setUIConversationTitle(context.getResources().getString(R.string.rce_group_join_application));
        if (data.getIconUrl() == null || TextUtils.isEmpty(data.getIconUrl().toString())) {
            holder.leftImageView.setAvatar(null, R.drawable.rce_group_approval_icon);
        }
        if (lastCount > 0) {
            holder.unReadMsgCountIcon.setVisibility(View.VISIBLE);
            holder.unReadMsgCount.setVisibility(View.VISIBLE);
        } else {
            holder.unReadMsgCountIcon.setVisibility(View.GONE);
            holder.unReadMsgCount.setVisibility(View.GONE);
        }

        // 获取加群审批列表是否有待处理事项
        GroupTask.getInstance().getJoinReceiverUnreadCount(new SimpleResultCallback<Integer>() {
            @Override
            public void onSuccessOnUiThread(Integer count) {
                lastCount = count;
                if (count > 0) {
                    setUnreadCountView(holder, data, count);
                } else {
                    holder.unReadMsgCountIcon.setVisibility(View.GONE);
                    holder.unReadMsgCount.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
            }
        });
    }

    private boolean isGroupVerifyConversation(UIConversation data) {
        return data.getConversationType() == Conversation.ConversationType.PRIVATE && data.getConversationTargetId()
                .equals(FeatureConfigManager.getInstance().getApprovalRobotId());
    }

    private boolean isFileAssistantConversation(UIConversation data) {
        return data.getConversationType() == Conversation.ConversationType.PRIVATE && data.getConversationTargetId()
                .equals(FeatureConfigManager.getInstance().getFileTransferRobotId());
    }

    private void setUnreadCountView(ViewHolder holder, UIConversation data, int count) {
        holder.unReadMsgCountIcon.setVisibility(View.VISIBLE);
        if (data.getUnReadType().equals(UIConversation.UnreadRemindType.REMIND_WITH_COUNTING)) {
            if (count > 999) {
                isUseCircleUnReadView = true;
                holder.unReadMsgCount.setText(context.getString(R.string.rce_message_unread_count_99));
            } else if (count > 99) {
                isUseCircleUnReadView = false;
                holder.unReadMsgCount.setText(context.getString(R.string.rce_message_unread_count_99));
                holder.unReadMsgCountIcon.setImageResource(R.drawable.rce_unread_count_99_bg);
            } else {
                isUseCircleUnReadView = true;
                holder.unReadMsgCount.setText(Integer.toString(count));
                holder.unReadMsgCountIcon.setImageResource(R.drawable.rce_unread_count_bg);
            }
            holder.unReadMsgCount.setVisibility(View.VISIBLE);
        } else {
            holder.unReadMsgCount.setVisibility(View.GONE);
            holder.unReadMsgCountIcon.setImageResource(R.drawable.rce_unread_remind_list_count);
        }
        setUnReadViewLayoutParams(holder.leftUnReadView, data.getUnReadType());
    }

    @Override
    protected void setUnReadViewLayoutParams(View view, UIConversation.UnreadRemindType type) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        Context context = view.getContext();
        if (type == UIConversation.UnreadRemindType.REMIND_WITH_COUNTING) {
            if (!isUseCircleUnReadView) {
                layoutParams.width = (int) context.getResources().getDimension(R.dimen.rce_dimen_size_24);
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.rce_dimen_size_18);
                layoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.rce_dimen_size_40);
            } else {
                layoutParams.width = (int) context.getResources().getDimension(R.dimen.rce_dimen_size_18);
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.rce_dimen_size_18);
                layoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.rce_dimen_size_44);
            }
            layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.rce_dimen_size_5);
        } else {
            layoutParams.width = (int) context.getResources().getDimension(R.dimen.rce_dimen_size_9);
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.rce_dimen_size_9);
            layoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.rce_dimen_size_50);
            layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.rce_dimen_size_7);
        }
        view.setLayoutParams(layoutParams);
    }
}
