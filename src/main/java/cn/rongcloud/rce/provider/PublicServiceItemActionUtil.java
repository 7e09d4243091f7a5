/*
 * Handles taps and long presses on the rich-content items of public service messages. A tap opens
 * the item's URL in a web page through the router, but only in public service conversations and
 * only after the account's info has loaded. A long press opens a popup offering forward, delete
 * and a further custom action.
 */
package cn.rongcloud.rce.provider;

import android.content.Intent;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.PublicServiceTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.PublicServiceInfo;
import cn.rongcloud.rce.ui.forward.ForwardActivity;
import cn.rongcloud.rce.ui.forward.ForwardConst;

import com.calsalia.modulebase.router.ARouterManageUtil;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentItem;
import io.rong.message.RichContentMessage;

public class PublicServiceItemActionUtil {

    /**
     * Other conversation types do nothing. The page opens inside the success callback, so a failed
     * info lookup opens no page.
     */
    public static void startPublicServiceMessageItemView(final View v, final Message message, final RichContentItem richContentItem) {
        if (message.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE) ||
                message.getConversationType().equals(Conversation.ConversationType.PUBLIC_SERVICE)) {
            PublicServiceTask.getInstance().getPublicServiceInfo(message.getTargetId(), new SimpleResultCallback<PublicServiceInfo>() {
                @Override
                public void onSuccessOnUiThread(PublicServiceInfo result) {
                    String url = richContentItem.getUrl();
                    ARouterManageUtil.startWebActivity(v.getContext(), true, url);
                }
            });
        }
    }


    public static void onPublicServiceMessageItemLongClick(View v, final UIMessage message, final RichContentItem richContentItem) {
        String[] items = {v.getContext().getResources().getString(R.string.rce_forward_message),
                v.getContext().getResources().getString(R.string.rce_delete_message), v.getContext().getResources().getString(R.string.rce_more_operation)};

        OptionsPopupDialog.newInstance(v.getContext(), items)
                .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        // which is the index into items: 0 forwards, 1 deletes and 2 posts the
                        // custom long-click event.
                        if (which == 0) {
                            // Builds a fresh rich-content message from the item's title, digest,
                            // image and URL. It wraps that message in a Message for the same
                            // target and conversation type, then hands it to ForwardActivity
                            // marked as a single forward.
                            RichContentMessage richContentMessage = RichContentMessage.obtain(richContentItem.getTitle(), richContentItem.getDigest(), richContentItem.getImageUrl(), richContentItem.getUrl());
                            Message forwardMessage = Message.obtain(message.getTargetId(), message.getConversationType(), richContentMessage);
                            Intent intent = new Intent(v.getContext(), ForwardActivity.class);
                            intent.putExtra(ForwardConst.SINGLE_FORWARD, true);
                            intent.putExtra(ForwardConst.FORWARD_MESSAGE, forwardMessage);
                            v.getContext().startActivity(intent);
                        } else if (which == 1) {
                            // Deletes only this message, by its message id. The null callback
                            // means the result is not handled here.
                            RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                        } else if (which == 2) {
                            //自定义条目 长按事件
                            EventBus.getDefault().post(new Event.OnCustomLongClickEvent(message));
                        }
                    }
                }).show();
    }
}
