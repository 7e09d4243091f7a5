/*
 * Handles the "/contentBridge" path by building RongCloud message content from the query's "type"
 * (rich text, image or plain text) and opening ForwardActivity in single-forward mode. Each type
 * is built by an anonymous MessageContentCreator that createMessageContent runs at once. toShare
 * wraps the result in a Message and sends it in the intent. An unknown type is logged and nothing
 * is opened.
 */
package com.calsalia.appcenter.maia.browser.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.rongcloud.rce.ui.forward.ForwardActivity;
import cn.rongcloud.rce.ui.forward.ForwardConst;

import com.calsalia.app.maia.webkit.Message;
import com.calsalia.appcenter.maia.browser.MaiaBrowserProviderImpl;
import com.calsalia.basiclib.base.ActivityManager;
import com.calsalia.basiclib.review.utils.EncodeUtils;
import com.calsalia.basiclib.utils.LogUtil;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

public class ShareHandler extends AbsBridgeHandler {
    private static final String PATH_SHARE = "/contentBridge";
    private static final String PARAM_TYPE = "type";
    private static final String RICHTEXT = "richText";
    private static final String IMG = "img";
    private static final String TEXT = "text";

    public ShareHandler(MaiaBrowserProviderImpl provider) {
        super(provider);
    }

    @Override
    void handleMessage(final Message message) {
        if (PATH_SHARE.equals(message.getPath())) {
            // The type must match "richText", "img" or "text" exactly, including case.
            final String type = message.getQueryMap().get(PARAM_TYPE);
            if (TextUtils.isEmpty(type)) {
                LogUtil.e("Browser", "type is null.");
                return;
            }
            MessageContent content;
            switch (type) {
                case RICHTEXT:
                    content = createMessageContent(new MessageContentCreator() {
                        @Override
                        public MessageContent create() {
                            // Fields missing from the query reach RichContentMessage.obtain as
                            // null.
                            return RichContentMessage.obtain(message.getQueryMap().get("title"),
                                    message.getQueryMap().get("content"),
                                    message.getQueryMap().get("imgUrl"),
                                    message.getQueryMap().get("url"));
                        }
                    });
                    break;
                case IMG:
                    content = createMessageContent(new MessageContentCreator() {
                        @Override
                        public MessageContent create() {
                            // The imgUrl value is URL-encoded before Uri.parse and is set as the
                            // image's remote URI.
                            Uri uri = Uri.parse(EncodeUtils.urlEncode(message.getQueryMap().get("imgUrl")));
                            ImageMessage imageMessage = ImageMessage.obtain();
                            imageMessage.setRemoteUri(uri);
                            return imageMessage;
                        }
                    });
                    break;
                case TEXT:
                    content = createMessageContent(new MessageContentCreator() {
                        @Override
                        public MessageContent create() {
                            return TextMessage.obtain(message.getQueryMap().get("content"));
                        }
                    });
                    break;
                default:
                    // An unrecognised type returns before toShare, so nothing is forwarded.
                    LogUtil.e("Browser", "不能解析转发类型");
                    return;
            }
            toShare(content);
        }
    }

    /**
     * Runs the creator synchronously; a null creator yields null, which toShare treats as nothing
     * to share.
     */
    private MessageContent createMessageContent(MessageContentCreator creator) {
        if (creator == null) {
            return null;
        }
        return creator.create();
    }

    private void toShare(MessageContent content) {
        if (content == null) return;
        // The intent extra carries a whole Message, so the content is wrapped with an empty target
        // id and PRIVATE type.
        io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain("",
                Conversation.ConversationType.PRIVATE, content);

        Activity top = ActivityManager.getActivityManager().getTop();
        Intent intent = new Intent(top, ForwardActivity.class);
        intent.putExtra(ForwardConst.SINGLE_FORWARD, true);
        intent.putExtra(ForwardConst.FORWARD_MESSAGE, message);
        top.startActivity(intent);
    }

    /**
     * Defers building each content type until createMessageContent calls create.
     */
    private interface MessageContentCreator {
        MessageContent create();
    }
}
