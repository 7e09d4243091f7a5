/*
 * Renders approval messages as chat bubbles and supplies their summary text and tap handling.
 * newView inflates the bubble layout once and caches its child views in a ViewHolder stored as the
 * view's tag. bindView reads that tag back for each message shown in the view and fills in the
 * title, the content, the two formatted times and a colored status label. Tapping a bubble hands
 * the message's extra value to the router's web-activity launcher, while a long press does
 * nothing.
 */
package cn.rongcloud.rce.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.message.ApprovalMessage;
import cn.rongcloud.rce.ui.utils.RceDateUtils;

import com.calsalia.modulebase.router.ARouterManageUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import java.util.Date;

/**
 * 审批消息展示
 */
@ProviderTag(messageContent = ApprovalMessage.class, showReadState = true)
public class ApprovalMessageItemProvider extends IContainerItemProvider.MessageProvider<ApprovalMessage> {

    private static final String TAG = ApprovalMessageItemProvider.class.getSimpleName();

    /**
     * Holds the looked-up child views, so binding a reused row skips repeated findViewById calls.
     */
    private static class ViewHolder {

        LinearLayout layout;
        TextView title;
        TextView content;
        TextView startTime;
        TextView endTime;
        TextView statusText;
    }

    /**
     * Status codes compared against ApprovalMessage.getStatus() in bindView; any other value
     * leaves the status label untouched.
     */
    private static final int APPROVING = 1;
    private static final int APPROVED = 2;
    private static final int DENIED = 3;

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated with no parent, so the list's layout params are not applied at this point.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_approval_message, null);
        ViewHolder holder = new ViewHolder();
        holder.layout = (LinearLayout) view.findViewById(R.id.layout_approval);
        holder.title = (TextView) view.findViewById(R.id.tv_approval_title);
        holder.content = (TextView) view.findViewById(R.id.tv_approval_content);
        holder.startTime = (TextView) view.findViewById(R.id.tv_approval_start_time);
        holder.endTime = (TextView) view.findViewById(R.id.tv_approval_end_time);
        holder.statusText = (TextView) view.findViewById(R.id.tv_approval_status);
        // bindView casts this tag back to ViewHolder, so it only works on views created here.
        view.setTag(holder);
        return view;
    }

    /**
     * 绑定View
     *
     * @param view       此消息 view
     * @param pos        此消息在列表中位置
     * @param approvalMessage 审批消息内容
     * @param uiMessage  消息的 UIMessage，包含了消息的状态
     */
    @Override
    public void bindView(View view, int pos, ApprovalMessage approvalMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Context comes from the bound view, so the string and color lookups below use its
        // resources.
        Context context = holder.layout.getContext();
        holder.content.setText(approvalMessage.getContent());
        // Sent messages get the right-side bubble and received messages get the left-side bubble.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.layout.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
        } else {
            holder.layout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
        }
        holder.title.setText(approvalMessage.getTitle());
        // Start and end times are treated as epoch milliseconds through Date(long) and shown as
        // two-digit year, month, day, hour and minute in yy/MM/dd HH:mm form.
        holder.startTime.setText(RceDateUtils.formatDate(new Date(approvalMessage.getStartTime()), "yy/MM/dd HH:mm"));
        holder.endTime.setText(RceDateUtils.formatDate(new Date(approvalMessage.getEndTime()), "yy/MM/dd HH:mm"));
        // Each known status sets the label text and its color together, so the two always match.
        switch (approvalMessage.getStatus()){
            case APPROVING:
                holder.statusText.setText(context.getString(R.string.rce_approval_need_approving));
                holder.statusText.setTextColor(context.getResources().getColor(R.color.rce_approval_message_need_approving));
                break;
            case APPROVED:
                holder.statusText.setText(context.getString(R.string.rce_approval_approved));
                holder.statusText.setTextColor(context.getResources().getColor(R.color.rce_approval_message_approved));
                break;
            case DENIED:
                holder.statusText.setText(context.getString(R.string.rce_approval_denied));
                holder.statusText.setTextColor(context.getResources().getColor(R.color.rce_approval_message_denied));
                break;
            // An unknown status writes nothing, so the label keeps whatever an earlier bind of
            // this view set.
            default:
                break;
        }
    }

    /**
     * 获取消息内容摘要，显示在会话列表等
     *
     * @param context  应用上下文
     * @param approvalMessage 消息内容
     * @return 消息内容摘要
     */
    @Override
    public Spannable getContentSummary(Context context, ApprovalMessage approvalMessage) {
        // The summary is the plain content string with no styling spans.
        return new SpannableString(approvalMessage.getContent());
    }

    /**
     * 获取消息内容摘要，显示在会话列表等
     *
     * @param approvalMessage 消息内容
     * @return 消息内容摘要
     */
    @Override
    public Spannable getContentSummary(ApprovalMessage approvalMessage) {
        // This overload yields null; the context-taking overload above is the one that builds a
        // summary.
        return null;
    }

    /**
     * 消息点击回调
     *
     * @param view     被点击的 View
     * @param i        被点击消息在列表中的位置
     * @param approvalMessage 被点击的消息
     * @param uiMessage 消息的 UIMessage，包含了消息的状态
     */
    @Override
    public void onItemClick(View view, int i, ApprovalMessage approvalMessage, UIMessage uiMessage) {
        // The message's extra value goes to the router's web-activity launcher together with the
        // fixed true flag.
        ARouterManageUtil.startWebActivity(view.getContext(), true, approvalMessage.getExtra());
    }

    /**
     * 消息长按回调
     *
     * @param view     被点击的 View
     * @param i        被点击消息在列表中的位置
     * @param approvalMessage 被点击的消息
     * @param uiMessage 消息的 UIMessage，包含了消息的状态
     */
    @Override
    public void onItemLongClick(View view, int i, ApprovalMessage approvalMessage, UIMessage uiMessage) {

    }
}
