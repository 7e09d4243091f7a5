/*
 * Renders red packet messages in the RongIM chat list and handles taps and long presses on them.
 * bindView picks a left or right bubble by direction, and an opened or unopened background from
 * isOpen. isOpen checks three sources: the message extra, the content flag and a SharedPreferences
 * entry. A tap on a sent packet in a private chat opens the detail page directly. Any other tap
 * first asks the server through ChatNetService and, by the returned status, opens the grab screen
 * or the detail page. Every path that treats the packet as spent calls setOpen, which records the
 * state and swaps the background at once.
 */
package cn.rongcloud.rce.im.red;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.im.data.api.ChatNetService;
import cn.rongcloud.rce.im.data.api.HttpPostReqBody;
import cn.rongcloud.rce.im.data.entity.RedPacketAvailableEntity;

import com.calsalia.basiclib.review.utils.Utils;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.modulebase.business.apiconfiguration.ApiGetUtil;
import com.calsalia.modulebase.data.HttpClient;
import com.calsalia.modulebase.data.HttpService;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.router.ARouterManageUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Binds this provider to RedPacketMessage and shows read state on its bubbles.
 */
@ProviderTag(messageContent = RedPacketMessage.class, showReadState = true)
public class RedPacketMessageItemProvider extends IContainerItemProvider.MessageProvider<RedPacketMessage> {

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // The views are looked up once here and kept in a ViewHolder tag. bindView and
        // changeRedPacketBg read that tag back instead of searching again.
        View view = LayoutInflater.from(context).inflate(R.layout.rce_red_message_item_provider, null);
        ViewHolder holder = new ViewHolder();
        holder.message = view.findViewById(R.id.red_packet_content);
        holder.rlRedPacketBg = view.findViewById(R.id.layout_red_packet);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, RedPacketMessage redPacketMessage, UIMessage message) {
        // The "un" backgrounds are used when the packet counts as opened and the "nor" ones
        // otherwise. Right-side backgrounds are for sent packets and left-side ones for received
        // packets. A null content leaves the view untouched.
        final ViewHolder holder = (ViewHolder) view.getTag();
        if (redPacketMessage != null) {
            String redPacketContent = redPacketMessage.getRedPacketContent();
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                if (isOpen(message, redPacketMessage)) {
                    holder.rlRedPacketBg.setBackgroundResource(R.mipmap.lx_bg_red_packet_un_right);
                } else {
                    holder.rlRedPacketBg.setBackgroundResource(R.mipmap.lx_bg_red_packet_nor_right);
                }
            } else {
                if (isOpen(message, redPacketMessage)) {
                    holder.rlRedPacketBg.setBackgroundResource(R.mipmap.lx_bg_red_packet_un_left);
                } else {
                    holder.rlRedPacketBg.setBackgroundResource(R.mipmap.lx_bg_red_packet_nor_left);
                }
            }
            holder.message.setText(redPacketContent);
        }
    }

    /**
     * Makes the same choice bindView makes for an opened packet, applied at once so the bubble
     * changes without waiting for a rebind.
     */
    private void changeRedPacketBg(View view, UIMessage message) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.rlRedPacketBg.setBackgroundResource(R.mipmap.lx_bg_red_packet_un_right);
        } else {
            holder.rlRedPacketBg.setBackgroundResource(R.mipmap.lx_bg_red_packet_un_left);
        }
    }

    @Override
    public Spannable getContentSummary(RedPacketMessage redPacketMessage) {
        if (redPacketMessage == null) {
            return null;
        }
        // Every non-null packet gets this same fixed summary text, and its own text is not shown
        // in it.
        return new SpannableString("[龙币红包]");
    }

    @Override
    public void onItemLongClick(final View view, int i, RedPacketMessage redPacketMessage, final UIMessage message) {
        // The dialog has one entry, so index 0 is the only choice. It deletes this message by id
        // with no callback.
        String[] items = new String[]{view.getContext().getResources().getString(io.rong.imkit.R.string.rc_dialog_item_message_delete)};
        OptionsPopupDialog.newInstance(view.getContext(), items).setOptionsPopupDialogListener(
                new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        if (which == 0) {
                            RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                        }
                    }
                }).show();
    }

    @Override
    public void onItemClick(View view, int position, final RedPacketMessage content, UIMessage message) {
        // A click is handled only when Utils.isClickAllowed() returns true.
        if (Utils.isClickAllowed()) {
            if (content == null) {
                return;
            }
            // A non-numeric id fails in checkAndOpenRedPacket and is caught here, so the tap does
            // nothing.
            try {
                final String redPacketId = content.getRedPacketId();

                // 单聊中自己发出去的红包，点击直接去详情页面
                if (Conversation.ConversationType.PRIVATE == message.getConversationType()
                    && message.getMessageDirection() == Message.MessageDirection.SEND) {
                    // Sent packets in a private chat skip the server check: the detail page opens
                    // and the packet is marked opened at once.
                    startRedPacketDetail(view.getContext(), redPacketId);
                    setOpen(view, message, content);
                } else {
                    // Received packets, and packets in any non-private conversation, go through
                    // the server check.
                    checkAndOpenRedPacket(view, content, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置已经被打开
     */
    private void setOpen(View view, UIMessage message, RedPacketMessage content) {
        // Writes the extra "Open" on the stored message and sets the in-memory flag; isOpen reads
        // both. The result callback is null, so the outcome is not checked. The SharedPreferences
        // key is not touched here.
        final int messageId = message.getMessageId();
        RongIMClient.getInstance().setMessageExtra(messageId, "Open", null);
        content.setOpen(true);
        changeRedPacketBg(view, message);
    }

    /**
     * 红包是否已经被打开
     */
    private boolean isOpen(UIMessage message, RedPacketMessage redPacketMessage) {
        int messageId = message.getMessageId();
        // Any one of three sources makes the packet count as opened: the extra equals "Open", the
        // flag is set, or preference file "sp_name_long_for" holds true for "open_" plus the id.
        // For example, message 42 uses the key "open_42".
        return "Open".equals(message.getExtra())
            || redPacketMessage.isOpen()
            || SPUtil.getInstance("sp_name_long_for").getBoolean("open_" + messageId, false);
    }

    /**
     * 检查抢红包
     */
    private void checkAndOpenRedPacket(final View view, RedPacketMessage redPacketMessage, UIMessage message) {
        final String redPacketId = redPacketMessage.getRedPacketId();
        final String redPacketContent = redPacketMessage.getRedPacketContent();
        final String senderUserId = message.getSenderUserId();
        final int messageId = message.getMessageId();
        HttpPostReqBody body = new HttpPostReqBody();
        // The id must parse as an int. A null or non-numeric id throws here before any request is
        // made, and onItemClick catches it.
        body.setIssueId(Integer.parseInt(redPacketId));

        HttpClient.instance().request(HttpService.service(ChatNetService.class).isRedPacketAvailable(body),
            new DefaultSubscriber<HttpResponseBody<RedPacketAvailableEntity>>(true) {
                @Override
                protected void onSuccess(HttpResponseBody<RedPacketAvailableEntity> response) {
                    // A null response or null data ends here, with no screen opened and nothing
                    // marked.
                    if (null != response) {
                        RedPacketAvailableEntity entity = response.getData();
                        String msg = response.getMsg();
                        if (null != entity) {
                            // Status "0" opens the grab screen with the packet text and isCanOpen
                            // true, without marking the packet opened. "2" and "4" open the same
                            // screen with the server message as the text and isCanOpen false. "1",
                            // "3" and any other value open the detail page. Every status except
                            // "0" also marks the packet opened.
                            switch (entity.getStatus()) {
                                case "0":
                                    startRedPacketOpen(messageId, senderUserId, redPacketContent, redPacketId, true);//true:可以抢
                                    break;
                                case "2":
                                case "4":
                                    startRedPacketOpen(messageId, senderUserId, msg, redPacketId, false);//false:不能抢
                                    setOpen(view, message, redPacketMessage);
                                    break;
                                case "1":
                                case "3":
                                    startRedPacketDetail(view.getContext(), redPacketId);
                                    setOpen(view, message, redPacketMessage);
                                    break;
                                default:
                                    startRedPacketDetail(view.getContext(), redPacketId);
                                    setOpen(view, message, redPacketMessage);
                                    break;
                            }
                        }
                    }
                }

                @Override
                public void onFail(String msg) {
                    // Failure is left to the base subscriber; nothing is opened or marked.
                    super.onFail(msg);
                }
            });
    }

    /**
     * 跳转打开红包页面
     */
    private void startRedPacketOpen(int messageId, String senderId, String content, String redPacketId, boolean isCanOpen) {
        // These bundle keys and the route path are what the target screen receives, so renaming
        // one changes its input.
        Bundle bundle = new Bundle();
        bundle.putInt("messageId", messageId);
        bundle.putBoolean("isCanOpen", isCanOpen);
        bundle.putString("senderUserId", senderId);
        bundle.putString("redPacketId", redPacketId);
        bundle.putString("redPacketContent", content);
        ARouterManageUtil.startActivityForPath("/message/redPacketOpenActivity", bundle);
    }

    private void startRedPacketDetail(Context context, String id) {
        // ApiGetUtil builds the detail URL from the id, and that URL opens in a web activity.
        String redPacketDetail = ApiGetUtil.getRedPacketDetail(id);
        ARouterManageUtil.startWebActivity(context, true, redPacketDetail);
    }

    /**
     * Caches the bubble background layout and the text view for one item view.
     */
    private static class ViewHolder {
        RelativeLayout rlRedPacketBg;
        TextView message;
    }
}
