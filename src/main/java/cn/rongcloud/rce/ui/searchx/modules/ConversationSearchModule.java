/*
 * Searches private and group conversations for matching text, rich-content and file messages, and
 * shows each matching conversation as one result row. The IM search callback hands the results to
 * a single-thread executor. That task wraps each conversation, indexes the wrappers by target id
 * in one map per type, and fills in group and staff names and portraits from two lookups. It waits
 * on a two-count latch until both lookups finish or fail, then reports to the search manager. A
 * row with one match opens the conversation; otherwise it starts a sub-search of that
 * conversation's messages.
 */
package cn.rongcloud.rce.ui.searchx.modules;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.ui.search.newSearch.ConversationMessageSearchModule;
import cn.rongcloud.rce.ui.search.newSearch.MessageSearchModule;
import cn.rongcloud.rce.ui.searchx.BackStackManager;
import cn.rongcloud.rce.ui.searchx.SubSearchableModule;
import cn.rongcloud.rce.ui.searchx.common.StyledTextView;
import cn.rongcloud.rce.ui.searchx.viewHolder.BaseResultItemViewHolder;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.FileMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConversationSearchModule extends SimpleSearchModule<ConversationSearchModule.ConversationSearchResultWrapper> {

    /**
     * Runs the post-search work, which blocks on a latch, off the IM callback; with a single
     * thread, submitted searches are processed one at a time in submission order.
     */
    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    @Override
    public void search(final String keyword) {
        // Only private and group conversations are requested.
        Conversation.ConversationType[] conversationTypes = new Conversation.ConversationType[] {
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP
        };
        // Message object names for the three kinds the wrapper takes display text from: text, rich
        // content and file.
        String[] contentTypes = new String[]{"RC:TxtMsg", "RC:ImgTextMsg", "RC:FileMsg"};
        IMTask.IMLibApi.searchConversations(keyword, conversationTypes, contentTypes, new RongIMClient.ResultCallback<List<SearchConversationResult>>() {
            @Override
            public void onSuccess(final List<SearchConversationResult> searchConversationResults) {
                // 群组和单聊的信息都加载完成后， 再调用onModuleSearchComplete
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<ConversationSearchResultWrapper> resultWrapperList = new ArrayList<>();
                        // key:会话的targetId value:会话
                        Map<String, ConversationSearchResultWrapper> groupMap = new HashMap<>();
                        Map<String, ConversationSearchResultWrapper> privateMap = new HashMap<>();
                        // One wrapper per result; if the same target id appears twice in one type,
                        // the later wrapper replaces the earlier one in the map, so only that one
                        // gets a name and portrait.
                        for (SearchConversationResult searchConversationResult : searchConversationResults) {
                            ConversationSearchResultWrapper wrapper = new ConversationSearchResultWrapper(keyword,
                                    searchConversationResult.getConversation(), searchConversationResult.getMatchCount());
                            if (searchConversationResult.getConversation().getConversationType() == Conversation.ConversationType.GROUP) {
                                groupMap.put(searchConversationResult.getConversation().getTargetId(), wrapper);
                            } else if (searchConversationResult.getConversation().getConversationType() == Conversation.ConversationType.PRIVATE) {
                                privateMap.put(searchConversationResult.getConversation().getTargetId(), wrapper);
                            }
                            // The list keeps the search order; the maps only index the same
                            // wrapper objects, so the lookups below fill them in place.
                            resultWrapperList.add(wrapper);
                        }
                        // No conversations: report null and skip both lookups and the latch.
                        if (resultWrapperList.size() == 0) {
                            searchManager.onModuleSearchComplete(ConversationSearchModule.this, keyword, null);
                            return;
                        }
                        // One count per lookup, groups and staff; a side with no ids counts down
                        // at once so await can return.
                        final CountDownLatch countDownLatch = new CountDownLatch(2);
                        if (groupMap.isEmpty()) {
                            countDownLatch.countDown();
                        } else {
                            // Group info is read from the database by the group map's keys, and
                            // each returned group fills name, portrait and group type into the
                            // wrapper with its id.
                            GroupTask.getInstance().getGroupInfosFromDb(new ArrayList<>(groupMap.keySet()), new Callback<List<GroupInfo>>() {
                                @Override
                                public void onSuccess(List<GroupInfo> groupInfoList) {
                                    for (GroupInfo groupInfo : groupInfoList) {
                                        ConversationSearchResultWrapper wrapper = groupMap.get(groupInfo.getId());
                                        wrapper.name = groupInfo.getName();
                                        wrapper.portraitUrl = groupInfo.getPortraitUrl();
                                        wrapper.groupType = groupInfo.getType();
                                    }
                                    countDownLatch.countDown();
                                }

                                @Override
                                public void onFail(RceErrorCode code) {
                                    // On failure the wrappers keep null name and portrait, but the
                                    // latch still counts down so the results are still reported.
                                    countDownLatch.countDown();

                                }
                            });
                        }
                        if (privateMap.isEmpty()) {
                            countDownLatch.countDown();
                        } else {
                            // Staff info for the private targets fills name and portrait; group
                            // type stays null for these wrappers.
                            UserTask.getInstance().getStaffInfoList(new ArrayList<>(privateMap.keySet()), new Callback<List<StaffInfo>>() {
                                @Override
                                public void onSuccess(List<StaffInfo> staffInfos) {
                                    for (StaffInfo staffInfo : staffInfos) {
                                        ConversationSearchResultWrapper wrapper = privateMap.get(staffInfo.getUserId());
                                        wrapper.name = staffInfo.getName();
                                        wrapper.portraitUrl = staffInfo.getPortraitUrl();
                                    }
                                    countDownLatch.countDown();
                                }

                                @Override
                                public void onFail(RceErrorCode code) {
                                    // As with groups, failure still releases the latch.
                                    countDownLatch.countDown();

                                }
                            });
                        }
                        try {
                            // Blocks this executor thread until both lookups have counted down.
                            countDownLatch.await();
                        } catch (InterruptedException e) {
                            // If interrupted, the results are reported anyway, possibly before
                            // names and portraits are filled.
                            e.printStackTrace();
                        }
                        // Reports the wrappers in search order, with whatever the lookups managed
                        // to fill in.
                        searchManager.onModuleSearchComplete(ConversationSearchModule.this, keyword, resultWrapperList);
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A failed search reports null results, the same as an empty one.
                searchManager.onModuleSearchComplete(ConversationSearchModule.this, keyword, null);
            }
        });
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_conversation_category);
    }

    @Override
    public int getItemViewType(ConversationSearchResultWrapper searchResultItem) {
        // Every row uses the same layout, so the layout id serves as the single view type.
        return R.layout.rce_searchx_conversation_result_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemLayoutView) {
        // Passes true so rows keep the detail line for matched text or the match count.
        return new ConversationItemViewHolder(itemLayoutView, true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, ConversationSearchResultWrapper result) {
        ((ConversationItemViewHolder) viewHolder).update(result);
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, ConversationSearchResultWrapper conversationSearchResultItem) {
        // Exactly one matching message opens the conversation, passing the conversation's sent
        // time; two or more start a sub-search over that conversation's messages with the same
        // keyword.
        if (conversationSearchResultItem.matchCount == 1) {
            IMTask.IMKitApi.startConversation(context, Conversation.ConversationType.setValue(conversationSearchResultItem.type), conversationSearchResultItem.id, conversationSearchResultItem.name, conversationSearchResultItem.msgSentTime);
        } else {
            SubSearchableModule<MessageSearchModule.MessageSearchResultWrapper> subSearchableModule =
                    new ConversationMessageSearchModule(context,
                            conversationSearchResultItem.conversation.getConversationType(),
                            conversationSearchResultItem.conversation.getTargetId(),
                            conversationSearchResultItem.conversation.getConversationTitle());
            // The sub-module is initialised with the search manager and context before it is
            // handed to startSubSearch.
            subSearchableModule.onInit(searchManager, context);
            searchManager.startSubSearch(this, subSearchableModule, conversationSearchResultItem.searchStr);
        }
    }

    @Override
    public int getPriority() {
        return 600;
    }

    /**
     * Fills a row with the portrait, group type tag, title and a detail line that holds either the
     * highlighted matching text or a match count.
     */
    private static class ConversationItemViewHolder extends BaseResultItemViewHolder<ConversationSearchResultWrapper> {
        private TextView groupTypeTextView;
        /**
         * Target id of the item currently bound, so a group portrait generated for an earlier item
         * is not applied after the row is reused.
         */
        private String boundTargetId;

        public ConversationItemViewHolder(View itemView, boolean showDetail) {
            super(itemView, showDetail);
            groupTypeTextView = (TextView) itemView.findViewById(R.id.iv_group_type);
        }

        @Override
        public void update(ConversationSearchResultWrapper item) {
            setConversationPortraitUrl(item.id, item.name, item.portraitUrl, item.type, portrait);
            GroupInfo.GroupType groupType = item.groupType;
            // A null type (private chats, or a failed group lookup) and custom groups hide the
            // tag; department, company and all-staff groups show a label.
            if (groupType != null && !groupType.equals(GroupInfo.GroupType.CUSTOM)) {
                groupTypeTextView.setVisibility(View.VISIBLE);
                if (groupType.equals(GroupInfo.GroupType.DEPARTMENT)) {
                    groupTypeTextView.setText(R.string.rce_group_tag_department);
                } else if (groupType.equals(GroupInfo.GroupType.COMPANY)) {
                    groupTypeTextView.setText(R.string.rce_group_tag_company);
                } else if (groupType.equals(GroupInfo.GroupType.ALL)) {
                    groupTypeTextView.setText(R.string.rce_group_tag_all);
                }
            } else {
                groupTypeTextView.setVisibility(View.GONE);
            }
            title.setText(item.name);
            // With one match and a known matching text, the text is shown with the keyword
            // highlighted. Otherwise only the match count is shown.
            if (item.matchCount == 1 && item.matchStr != null) {
                // Case-insensitive first index of the keyword; for "Hello World" and "wor" start
                // is 6 and end is 9, and when the keyword is absent start is -1.
                int searchMatchStart = item.matchStr.toLowerCase().indexOf(item.searchStr.toLowerCase());
                int searchMatchEnd = item.searchStr.length() + searchMatchStart;
                String preMatchStr = "";
                String tailMatchStr = "";
                // Pre is the text through the end of the keyword and tail runs from the keyword to
                // the end; for the example above pre is "Hello Wor" and tail is "World", and both
                // stay empty when there is no match.
                if (searchMatchStart >= 0) {
                    preMatchStr = item.matchStr.substring(0, item.searchStr.length() + searchMatchStart);
                    tailMatchStr = item.matchStr.substring(searchMatchStart, item.matchStr.length());
                }
                Resources resources = RongContext.getInstance().getResources();
                // Sum of six fixed dimensions, subtracted from the screen width below to estimate
                // the room left for the detail text.
                int otherWidth = resources.getDimensionPixelSize(R.dimen.rce_dimen_size_36) + resources.getDimensionPixelSize(R.dimen.rce_dimen_size_14)
                            + resources.getDimensionPixelSize(R.dimen.rce_dimen_size_14) + resources.getDimensionPixelSize(R.dimen.rce_dimen_size_7)
                            + resources.getDimensionPixelSize(R.dimen.rce_dimen_size_14) + resources.getDimensionPixelSize(R.dimen.rce_dimen_size_7);
                // Paint.measureText() 方法根据你所提供的内容（例如字符串）返回所预期呈现的宽度
                TextPaint textPaint = detail.getPaint();
                float wholeDisplayWidth = textPaint.measureText(item.matchStr);
                float maxDisplayWidth = getScreenWidth() - otherWidth;
                // The whole text is too wide but its tail fits, so ellipsizing at the start keeps
                // the keyword visible.
                if (wholeDisplayWidth > maxDisplayWidth && textPaint.measureText(tailMatchStr) < maxDisplayWidth) {
                    detail.setEllipsize(TextUtils.TruncateAt.valueOf("START"));
                    ((StyledTextView)detail).setTextAndStyle(item.matchStr, searchMatchStart, searchMatchEnd);
                } else {
                    float preTextWidth = textPaint.measureText(preMatchStr);
                    float ellipsisWidth = textPaint.measureText("...");
                    // Both the text before the keyword and the tail overflow the room minus an
                    // ellipsis, so the text is rebuilt as "..." plus at most 11 characters before
                    // the keyword plus the tail; for a keyword at index 20, characters 9 to 19 are
                    // kept.
                    if(preTextWidth > maxDisplayWidth - ellipsisWidth && textPaint.measureText(tailMatchStr) > (maxDisplayWidth - ellipsisWidth)) {
                        String expression = "...".concat(item.matchStr.substring(Math.max(0, searchMatchStart - 11), searchMatchStart));
                        String matchStr = expression.concat(tailMatchStr);
                        // The prefix moved the keyword, so its range is found again; with 11
                        // characters kept it lands at 3 + 11 = 14.
                        searchMatchStart = matchStr.toLowerCase().indexOf(item.searchStr.toLowerCase());
                        searchMatchEnd = item.searchStr.length() + searchMatchStart;
                        detail.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                        ((StyledTextView)detail).setTextAndStyle(matchStr, searchMatchStart, searchMatchEnd);
                    } else {
                        // Otherwise the text before the keyword or the tail fits, and the text is
                        // ellipsized at the end.
                        detail.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                        ((StyledTextView)detail).setTextAndStyle(item.matchStr, searchMatchStart, searchMatchEnd);
                    }
                }
            } else {
                // Other cases show the count through a format string.
                detail.setText(RongContext.getInstance().getString(R.string.search_item_chat_records, item.matchCount));
            }
        }

        /**
         * Records the bound id before any loading so an async result can tell whether the row
         * still shows this item; the group type takes the group path and any other type takes the
         * user path.
         */
        protected void setConversationPortraitUrl(String targetId, String title, String portraitUrl, int type, final AsyncImageView portrait) {
            boundTargetId = targetId;
            if (type == Conversation.ConversationType.GROUP.getValue()) {
                setGroupPortraitUrl(targetId, portraitUrl, portrait);
            } else {
                setUserPortraitUrl(targetId, title, portraitUrl, portrait);
            }
        }

        protected void setUserPortraitUrl(String targetId, String title, String portraitUrl, final AsyncImageView portrait) {
            // With no URL, a default avatar is generated asynchronously from the name and id and
            // applied on the UI thread.
            if (TextUtils.isEmpty(portraitUrl))
                DefaultPortraitGenerate.generateDefaultAvatarAsync(title, targetId, new DefaultPortraitGenerate.PortraitResultCallback() {
                    @Override
                    public void onPortraitUriOnUiThread(String uri) {
                        portrait.setAvatar(Uri.parse(uri));
                    }
                });
            else
                portrait.setAvatar(Uri.parse(portraitUrl));
        }

        protected void setGroupPortraitUrl(final String targetId, String portraitUrl, final AsyncImageView portrait) {
            // When no group portrait is available one is generated, and it is applied only if the
            // row still shows the same target id.
            if (!GroupTask.getInstance().isGroupPortraitExist(portraitUrl)) {
                GroupTask.getInstance().generateAndRefreshGroupPortrait(targetId, new SimpleResultCallback<Uri>() {
                    @Override
                    public void onSuccessOnUiThread(Uri uri) {
                        if (!TextUtils.equals(targetId, boundTargetId)) {
                            return;
                        }
                        portrait.setAvatar(uri);
                    }
                });
            } else {
                portrait.setAvatar(Uri.parse(portraitUrl));
            }
        }

        /**
         * Full screen width in pixels, taken from the display metrics of the Rong context's
         * resources.
         */
        protected int getScreenWidth() {
            Context context = RongContext.getInstance();
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            return dm.widthPixels;

        }
    }

    /**
     * Row data for one conversation: id, type, sent time and display text come from the
     * conversation, while name, portrait and group type are filled in later by the lookups.
     */
    public static class ConversationSearchResultWrapper {
        public String id, name, portraitUrl;
        public int type;
        public Conversation conversation;
        public int matchCount;
        public String searchStr;
        public String matchStr;
        public long msgSentTime;
        public GroupInfo.GroupType groupType;

        public ConversationSearchResultWrapper(String searchStr, Conversation conversation, int matchCount) {
            this.id = conversation.getTargetId();
            this.conversation = conversation;
            this.matchCount = matchCount;
            this.searchStr = searchStr;
            this.type = conversation.getConversationType().getValue();
            this.msgSentTime = conversation.getSentTime();
            // Display text comes from the latest message; for any other message kind it stays
            // null, so the row shows the match count even when there is one match.
            MessageContent content = conversation.getLatestMessage();
            if (content instanceof TextMessage) {
                matchStr = ((TextMessage) content).getContent();
            } else if (content instanceof FileMessage) {
                // File messages show the file prefix string followed by the file name.
                matchStr = RongContext.getInstance().getString(R.string.rce_search_file_prefix) + ((FileMessage) content).getName();
            } else if (content instanceof RichContentMessage) {
                // Rich content is shown as its title, a space and its content.
                matchStr = ((RichContentMessage) content).getTitle() + " " + ((RichContentMessage) content).getContent();
                new StringBuilder().append(RongContext.getInstance().getString(R.string.rce_search_rich_content_prefix)).append(matchStr);
            }
        }
    }
}
