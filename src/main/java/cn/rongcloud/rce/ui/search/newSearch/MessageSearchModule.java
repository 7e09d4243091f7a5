/*
 * Searches the messages of one conversation and shows each hit as a row with the sender's avatar,
 * name, time and a highlighted snippet. Search runs in two async steps: the IM library looks up
 * matching messages, then the staff directory resolves the distinct sender ids. Each message
 * becomes a wrapper with display text, and every outcome, including failures, goes back to
 * searchManager. The setters must be called before search, click or binding, because those read
 * the conversation fields and context. The view holder measures the text against the screen width
 * to choose how to clip it around the keyword.
 */
package cn.rongcloud.rce.ui.search.newSearch;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.reference.ReferenceMessage;
import cn.rongcloud.rce.ui.searchx.BackStackManager;
import cn.rongcloud.rce.ui.searchx.common.StyledTextView;
import cn.rongcloud.rce.ui.searchx.modules.SimpleSearchModule;
import cn.rongcloud.rce.ui.searchx.viewHolder.BaseResultItemViewHolder;
import cn.rongcloud.rce.ui.utils.RceDateUtils;

import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 搜索模块：搜索单个聊天中的消息
 */

public class MessageSearchModule extends SimpleSearchModule<MessageSearchModule.MessageSearchResultWrapper> {

    /**
     * Protected so subclasses can read it. ConversationMessageSearchModule returns it as its
     * title.
     */
    protected String conversationTitle;
    private Conversation.ConversationType conversationType;
    private String conversationId;
    /**
     * Used for string resources while building results, and for colors and dimensions while
     * binding, so it must be set before either happens.
     */
    private Context context;

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    @Override
    public String getHint(Context context) {
        return context.getResources().getString(R.string.rce_search);
    }

    /**
     * Reports the raw list when there is no hit, null on either failure, and otherwise one wrapper
     * per message in the library's order.
     */
    @Override
    public void search(final String keyword) {
        // Results arrive asynchronously. Every outcome reports back to searchManager.
        IMTask.IMLibApi.searchMessages(conversationType, conversationId,
                keyword, 0, 0L, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(final List<Message> messages) {

                        // A null or empty list is passed through as-is, and the staff lookup is
                        // skipped.
                        if (messages == null || messages.isEmpty()) {
                            searchManager.onModuleSearchComplete(MessageSearchModule.this, keyword, messages);
                            return;
                        }

                        // A set removes duplicate senders. Ten messages from two people need only
                        // two ids in the staff request.
                        Set<String> senderIdList = new HashSet<>();
                        for (Message message : messages) {
                            senderIdList.add(message.getSenderUserId());
                        }

                        UserTask.getInstance().getStaffInfoList(new ArrayList<>(senderIdList), new Callback<List<StaffInfo>>() {
                            @Override
                            public void onSuccess(List<StaffInfo> staffInfoList) {
                                List<MessageSearchResultWrapper> searchResultWrapperList = new ArrayList<>();
                                for (Message message : messages) {
                                    MessageSearchResultWrapper searchResultWrapper = new MessageSearchResultWrapper();
                                    searchResultWrapper.sendTime = message.getSentTime();
                                    searchResultWrapper.keyword = keyword;
                                    // The sender id is the default name. It stays when the staff
                                    // list has no entry for this sender.
                                    searchResultWrapper.senderName = message.getSenderUserId();
                                    searchResultWrapper.senderId = message.getSenderUserId();

                                    // Turns each supported content type into searchable display
                                    // text. Rich content becomes title, a space, then body. File
                                    // and group-notice text get a localized prefix.
                                    if (message.getContent() instanceof TextMessage) {
                                        TextMessage textMessage = (TextMessage) message.getContent();
                                        searchResultWrapper.messageContent = textMessage.getContent();
                                    } else if (message.getContent() instanceof FileMessage) {
                                        FileMessage fileMessage = (FileMessage) message.getContent();
                                        searchResultWrapper.messageContent = context.getString(R.string.rce_search_file_prefix) + fileMessage.getName();
                                    } else if (message.getContent() instanceof RichContentMessage) {
                                        RichContentMessage richContentMessage = (RichContentMessage) message.getContent();
                                        searchResultWrapper.messageContent = richContentMessage.getTitle() + " " + richContentMessage.getContent();
                                        StringBuilder messageStringBuilder = new StringBuilder();
                                        messageStringBuilder.append(richContentMessage.getTitle());

                                        messageStringBuilder.append(" ").append(richContentMessage.getContent());

                                        searchResultWrapper.messageContent = messageStringBuilder.toString();

                                    } else if (message.getContent() instanceof GroupNoticeMessage) {
                                        GroupNoticeMessage groupNoticeMessage = (GroupNoticeMessage) message.getContent();
                                        searchResultWrapper.messageContent = context.getString(R.string.rce_group_notice)+":"+groupNoticeMessage.getContent();
                                    } else if (message.getContent() instanceof ReferenceMessage) {
                                        ReferenceMessage referenceMessage = (ReferenceMessage) message.getContent();
                                        searchResultWrapper.messageContent = referenceMessage.getEditSendText();
                                    } else {
                                        // Any other content type gets an empty string, so later
                                        // keyword lookups never see a null.
                                        searchResultWrapper.messageContent = "";
                                    }

                                    // Linear scan for each message; the first staff entry whose
                                    // user id matches supplies the name and portrait.
                                    for (StaffInfo staffInfo : staffInfoList) {
                                        if (message.getSenderUserId().equals(staffInfo.getUserId())) {
                                            searchResultWrapper.senderName = staffInfo.getName();
                                            searchResultWrapper.senderPortrait = staffInfo.getPortraitUrl();
                                            break;
                                        }
                                    }

                                    searchResultWrapperList.add(searchResultWrapper);
                                }

                                // All messages are reported together only after the staff lookup
                                // has returned.
                                searchManager.onModuleSearchComplete(MessageSearchModule.this, keyword, searchResultWrapperList);
                            }

                            @Override
                            public void onFail(RceErrorCode errorCode) {
                                // A failed staff lookup drops the whole result (null), even though
                                // the messages themselves were found.
                                searchManager.onModuleSearchComplete(MessageSearchModule.this, keyword, null);
                            }
                        });

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // A failed message search also reports null, so the manager always hears
                        // back for this keyword.
                        searchManager.onModuleSearchComplete(MessageSearchModule.this, keyword, null);
                    }
                });
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_conversation_category);
    }

    @Override
    public int getItemViewType(MessageSearchResultWrapper message) {
        return R.layout.rce_searchx_message_result_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        // True is passed to the base holder as showDetail.
        return new MessageItemViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, MessageSearchResultWrapper item) {
        ((MessageItemViewHolder) viewHolder).update(item);
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, MessageSearchResultWrapper item) {
        // Opens this conversation at the hit's send time, so the chat can jump to that message.
        IMTask.IMKitApi.startConversation(context, conversationType, conversationId, conversationTitle, item.sendTime);
    }

    /**
     * A plain holder of one display row. The fields are package-private and are filled only in
     * search.
     */
    public static class MessageSearchResultWrapper {
        String keyword;
        long sendTime;
        String senderName;
        String senderId;
        String senderPortrait;
        String messageContent;
    }

    /**
     * Inner, not static, so it can read the outer module's context for colors, dates and
     * dimensions.
     */
    private class MessageItemViewHolder extends BaseResultItemViewHolder<MessageSearchResultWrapper> {

        private TextView time;

        public MessageItemViewHolder(View itemView, boolean showDetail) {
            super(itemView, showDetail);
            this.time = (TextView) itemView.findViewById(R.id.rce_time);
        }

        @Override
        public void update(MessageSearchResultWrapper msgWrapper) {
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(ContextCompat.getColor(MessageSearchModule.this.context, R.color.rce_search_highlight));

            setUserPortraitUrl(msgWrapper.senderId, msgWrapper.senderName, msgWrapper.senderPortrait, portrait);
            title.setText(msgWrapper.senderName);
            String date = RceDateUtils.getConversationListFormatDate(msgWrapper.sendTime, MessageSearchModule.this.context);
            time.setText(date);

            // A case-insensitive match: content "Hello World" with keyword "wor" gives start 6 and
            // end 9. If there is no match, start is -1.
            int start = msgWrapper.messageContent.toLowerCase().indexOf(msgWrapper.keyword.toLowerCase());
            int end = msgWrapper.keyword.length() + start;

            String beforeKey = "";
            String afterKey = "";
            // The text before and after the keyword is split out only when the keyword is not at
            // the very start. For a match at index 0, both parts stay empty, so the width checks
            // below treat them as zero.
            if (start >= 1) {
                beforeKey = msgWrapper.messageContent.substring(0, start);
                afterKey = msgWrapper.messageContent.substring(end, msgWrapper.messageContent.length());
            }

            TextPaint paint = detail.getPaint();

            float wholeMessageWidth = paint.measureText(msgWrapper.messageContent);

            Resources resources = MessageSearchModule.this.context.getResources();
            // A fixed pixel amount made from six dimension resources, taken off the screen width
            // to get the space the snippet may use.
            int diff = resources.getDimensionPixelSize(R.dimen.rce_dimen_size_36) +
                    resources.getDimensionPixelSize(R.dimen.rce_dimen_size_14) +
                    resources.getDimensionPixelSize(R.dimen.rce_dimen_size_14) +
                    resources.getDimensionPixelSize(R.dimen.rce_dimen_size_7) +
                    resources.getDimensionPixelSize(R.dimen.rce_dimen_size_14) +
                    resources.getDimensionPixelSize(R.dimen.rce_dimen_size_7);

            float maxWidth = RongUtils.getScreenWidth() - diff;
            // Text that fits is shown whole with the keyword highlighted. Only wider text picks a
            // clipping strategy.
            if (wholeMessageWidth > maxWidth) {
                String omitted = "...";
                float beforeKeyWidth = paint.measureText(beforeKey);
                float afterKeyWidth = paint.measureText(afterKey);
                int margin = 100;
                // Both sides are too wide once room for two ellipses and a 100px margin is taken
                // off. The text is then cut to three characters on each side of the keyword. The
                // highlight starts at 6 (three for "..." plus three kept characters), so a
                // 2-character keyword covers 6 to 8.
                if (beforeKeyWidth > maxWidth - paint.measureText(omitted) * 2 - margin && afterKeyWidth > maxWidth - paint.measureText(omitted) * 2 - margin) {
                    // 只保留关键字前后各 3 个字符，两端加省略号
                    String shortText = omitted + msgWrapper.messageContent.substring(start - 3, end + 3) + omitted;
                    ((StyledTextView) detail).setTextAndStyle(shortText, 6, msgWrapper.keyword.length() + 6);
                } else if (paint.measureText(beforeKey) <= maxWidth - paint.measureText(omitted) * 2 - margin) {
                    // The text before the keyword fits, so the line is cut at the end and the
                    // keyword stays visible.
                    detail.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                    ((StyledTextView) detail).setTextAndStyle(msgWrapper.messageContent, start, end);
                } else if (paint.measureText(afterKey) <= maxWidth - paint.measureText(omitted) * 2 - margin) {
                    // Only the text after the keyword fits, so the line is cut at the start and
                    // keeps the keyword near the right edge.
                    detail.setEllipsize(TextUtils.TruncateAt.valueOf("START"));
                    ((StyledTextView) detail).setTextAndStyle(msgWrapper.messageContent, start, end);
                } else {
                    ((StyledTextView) detail).setTextAndStyle(msgWrapper.messageContent, start, end);
                }
            } else {
                ((StyledTextView) detail).setTextAndStyle(msgWrapper.messageContent, start, end);
            }

        }

        /**
         * 更新头像，如果传入的 protrait是null 或者为空字符串，将通过 userName 和 userId 生成默认头像
         *
         * @param id
         * @param userName
         * @param protrait
         */
        protected void setUserPortraitUrl(String id, String userName, String protrait, final AsyncImageView imageView) {
            // Uses the portrait URL when there is one. Otherwise it builds a default avatar from
            // the name and id in the background and sets it on the UI thread.
            if (TextUtils.isEmpty(protrait)) {
                //生成默认的头像
                DefaultPortraitGenerate.generateDefaultAvatarAsync(userName, id, new DefaultPortraitGenerate.PortraitResultCallback() {
                    @Override
                    public void onPortraitUriOnUiThread(String uri) {
                        imageView.setAvatar(Uri.parse(uri));
                    }
                });
            } else {
                imageView.setAvatar(Uri.parse(protrait));
            }
        }

    }

}
