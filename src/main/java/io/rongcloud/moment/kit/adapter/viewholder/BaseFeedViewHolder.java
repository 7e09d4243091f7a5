/*
 * Renders one feed entry of the moments list: author name and portrait, text, time, delete button,
 * and a praise line plus a comment list built from the entry's mixed comment records. bindView
 * stores the FeedBean and then fills each part; updateCommentAndPraise reads that stored bean, so
 * it may only run after a bind. Names not yet in the user cache first appear as the raw user id
 * inside a clickable span. When the asynchronous lookup answers, that span is swapped for the real
 * name, found by its current position. User actions go to the PublicMomentAdapter listener, and
 * updateUnReadMsgCount lets the owner close an open praise/comment popup.
 */
package io.rongcloud.moment.kit.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.rong.common.RLog;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.RongMomentKit;
import io.rongcloud.moment.kit.adapter.MomentItemModel;
import io.rongcloud.moment.kit.adapter.PublicMomentAdapter;
import io.rongcloud.moment.kit.utils.TimeUtils;
import io.rongcloud.moment.kit.views.AsyncImageView;
import io.rongcloud.moment.kit.views.AutoExpandTextView;
import io.rongcloud.moment.kit.views.CommentLayout;
import io.rongcloud.moment.kit.views.PCPopupWindows;
import io.rongcloud.moment.kit.views.SpannableTextView;
import io.rongcloud.moment.lib.model.CommentBean;
import io.rongcloud.moment.lib.model.CommentType;
import io.rongcloud.moment.lib.model.FeedBean;
import io.rongcloud.moment.lib.model.FeedContentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own taps on the praise/comment button, delete, portrait, name and content, plus long
 * presses on the content and expand toggles from the content view.
 */
public class BaseFeedViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener, AutoExpandTextView.OnExpandClickListener {

    /**
     * Callback registered while the praise/comment popup is open; the registration made in onClick
     * dismisses that popup.
     */
    public interface OnUnReadMsgCountChangeListener {
        void onUnReadMsgChange(int count);
    }

    private static final String TAG = BaseFeedViewHolder.class.getSimpleName();

    private SpannableTextView mPraiseView;    //点赞展示布局
    private CommentLayout mCommentLayout;    //评论展示布局
    private ImageView mPraiseComment;    //点赞、评论合集控件
    private AsyncImageView mHeader;    //头像控件
    private TextView mTime;    //发布时间
    private TextView mName;    //发布人名字
    private TextView mDelete;    //删除按钮
    private AutoExpandTextView mContent;    //发布内容
    private View praiseLayout;    //点赞布局(包括点赞图标和点赞名字)
    private View commentLayout;    //评论布局
    private View mBottomDivider;    // listView divider

    private CommentAdapter mAdapter;
    /**
     * Set by the owning adapter. The delete, popup, long-press, expand and name-span handlers call
     * it directly, so it must be set before the row can be touched.
     */
    protected PublicMomentAdapter.OnItemClickListener mOnItemClickListener;
    protected Context context;

    private View commentPraiseDivider;
    private View triangleView;

    private OnUnReadMsgCountChangeListener mOnUnReadMsgCountChangeListener;
    /**
     * Feed currently bound to this holder; the author lookup callback compares against it to
     * detect that the holder was rebound in the meantime.
     */
    private FeedBean mFeedBean;

    BaseFeedViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        mPraiseComment = (ImageView) itemView.findViewById(R.id.img_praise_comment);
        mCommentLayout = (CommentLayout) itemView.findViewById(R.id.view_comment);
        mContent = (AutoExpandTextView) itemView.findViewById(R.id.tv_describe);
        mHeader = (AsyncImageView) itemView.findViewById(R.id.img_head);
        mTime = (TextView) itemView.findViewById(R.id.tv_time);
        mDelete = (TextView) itemView.findViewById(R.id.tv_delete);
        mName = (TextView) itemView.findViewById(R.id.tv_name);
        mPraiseView = (SpannableTextView) itemView.findViewById(R.id.view_praise);

        praiseLayout = itemView.findViewById(R.id.ll_praise);
        commentLayout = itemView.findViewById(R.id.ll_comment);
        commentPraiseDivider = itemView.findViewById(R.id.divider_praise_comment);
        triangleView = itemView.findViewById(R.id.img_triangle);
        mBottomDivider = itemView.findViewById(R.id.bottom_divider);

        mPraiseComment.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mHeader.setOnClickListener(this);
        mName.setOnClickListener(this);
        mContent.setOnClickListener(this);
        mContent.setOnLongClickListener(this);


        // One comment adapter per holder, reused across binds; its data is replaced in
        // updateCommentAndPraise.
        mAdapter = new CommentAdapter();
        mCommentLayout.setAdapter(mAdapter);
        mPraiseView.setClickedBackgroundColor(itemView.getContext().getResources().getColor(R.color.rcm_color_bg_link_text_clicked));
    }

    /**
     * mFeedBean is assigned first because updateCommentAndPraise reads the field instead of taking
     * a parameter.
     */
    public void bindView(MomentItemModel item) {
        mFeedBean = item.getFeedBean();
        updateHead(item.getFeedBean());
        updateContent(item.getFeedBean());
        updateTime(item.getFeedBean());
        updateCommentAndPraise();
        updateDivider(item);
    }

    private void updateDivider(MomentItemModel item) {
        if (!item.isShowDivider()) {
            mBottomDivider.setVisibility(View.INVISIBLE);
        } else {
            mBottomDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The creator id is shown at once as a placeholder, because the lookup may answer later, after
     * this holder was recycled for another feed.
     */
    private void updateHead(final FeedBean bean) {
        mName.setText(bean.getCreatorId());
        RongMomentKit.getInstance().getUserInfo(bean.getCreatorId(), new RongMomentKit.UserInfoProvider.UserInfoCallback() {
            @Override
            public void getUserInfoCallback(UserInfo info) {
                // Drops stale answers: the reference comparison with the bean captured for this
                // request ignores results that arrive after the holder was bound to a different
                // FeedBean.
                if (info == null || mFeedBean != bean) {
                    return;
                }
                mName.setText(info.getName());
                mHeader.displayImage(info.getPortraitUri().toString());
            }
        });
    }

    private void updateContent(FeedBean bean) {
        // Tagged with the current adapter position, refreshed on every bind since recycled holders
        // move between positions.
        mContent.setTag(getAdapterPosition());
        mContent.setOnExpandClickListener(this);
        FeedContentBean contentBean = bean.getContentBean();
        // The text view is hidden both when there is no content bean and when its text is null or
        // empty.
        if (contentBean != null) {
            if (TextUtils.isEmpty(contentBean.getText())) {
                mContent.setVisibility(View.GONE);
            } else {
                mContent.setVisibility(View.VISIBLE);
                mContent.setText(contentBean.getText());
            }
        } else {
            mContent.setVisibility(View.GONE);
        }
    }

    private void updateTime(FeedBean bean) {
        String momentTimeFormat = TimeUtils.getMomentTimeFormat(bean.getCreateTime(), context);
        mTime.setText(momentTimeFormat);
        // The delete button is shown only when the feed's creator id equals the signed-in user id.
        if (RongIMClient.getInstance().getCurrentUserId().equals(bean.getCreatorId())) {
            mDelete.setVisibility(View.VISIBLE);
        } else {
            mDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Public so the owner can refresh praises and comments after a change without a full rebind;
     * works on the stored mFeedBean.
     */
    public void updateCommentAndPraise() {
        List<CommentBean> comments = mFeedBean.getComments();
        // With no records at all, every praise and comment view and the pointer triangle are
        // hidden, and nothing is rebuilt.
        if (comments.size() == 0) {
            praiseLayout.setVisibility(View.GONE);
            commentPraiseDivider.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
            triangleView.setVisibility(View.GONE);
            return;
        }
        boolean hasPraise = false;
        boolean hasComment = false;
        List<CommentBean> commentList = new ArrayList<>();
        List<CommentBean> praiseList = new ArrayList<>();

        // Splits the records by type while keeping their order; a record of any other type goes
        // into neither list.
        for (CommentBean bean : comments) {
            if (bean.getCommentType() == CommentType.COMMENT) {
                commentList.add(bean);
                hasComment = true;
            } else if (bean.getCommentType() == CommentType.PRAISE) {
                praiseList.add(bean);
                hasPraise = true;
            }
        }

        // The comment adapter gets a new list on each call, so no list is shared between binds.
        mAdapter.setData(commentList);
        mAdapter.notifyDataSetChanged();
        final String praiseSplit = context.getResources().getString(R.string.rc_praise_split);
        updatePraises(praiseList, praiseSplit);

        if (hasComment || hasPraise) {
            triangleView.setVisibility(View.VISIBLE);
            if (hasPraise && hasComment) {
                commentPraiseDivider.setVisibility(View.VISIBLE);
            } else {
                commentPraiseDivider.setVisibility(View.GONE);
            }
            if (hasPraise) {
                // updatePraises appended a separator after every name, including the last, and
                // this trims that trailing one. For example, names A and B with a two-character
                // separator give a text of length 6, and deleting positions 4 to 6 leaves A, the
                // separator, and B.
                mPraiseView.delete(mPraiseView.length() - praiseSplit.length(), mPraiseView.length());
                praiseLayout.setVisibility(View.VISIBLE);
            } else {
                praiseLayout.setVisibility(View.GONE);
            }
            if (hasComment) {
                commentLayout.setVisibility(View.VISIBLE);
            } else {
                commentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the praise line from scratch: each name becomes a clickable span in the name colour
     * followed by a separator span, and show() is called once after the loop.
     */
    private void updatePraises(List<CommentBean> praises, final String praiseSplit) {
        mPraiseView.clear();
        int size = praises.size();
        for (int i = 0; i < size; i++) {
            final String uid = praises.get(i).getReplyFromId();
            OnNameTextClickedListener listener = new OnNameTextClickedListener(uid);

            // A cached name is written directly; an uncached one falls through to the placeholder
            // path below.
            final UserInfo info = RongMomentKit.getInstance().getUserInfoFromCache(uid);
            final int nameColor = context.getResources().getColor(R.color.rcm_color_tv_name);
            ForegroundColorSpan splitColorSpan = new ForegroundColorSpan(nameColor);
            if (info != null) {
                mPraiseView.addSpannableString(info.getName(), nameColor, listener);
                mPraiseView.addSpannableString(praiseSplit, splitColorSpan, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                continue;
            }
            // One-element array that receives the ClickableSpan created by addSpannableString, so
            // the callback can look it up later.
            final ClickableSpan[] spans = new ClickableSpan[1];
            mPraiseView.addSpannableString(uid, nameColor, listener, spans);
            mPraiseView.addSpannableString(praiseSplit, splitColorSpan, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            RongMomentKit.getInstance().getUserInfo(uid, new RongMomentKit.UserInfoProvider.UserInfoCallback() {
                @Override
                public void getUserInfoCallback(UserInfo info) {
                    // The range is read again at callback time because earlier replacements may
                    // have changed the text length. A value of -1 means the span is gone from the
                    // text, for example after clear() on a rebind, and then only a debug log is
                    // written.
                    int start = mPraiseView.getSpanStart(spans[0]);
                    int end = mPraiseView.getSpanEnd(spans[0]);
                    if (start != -1 && end != -1) {
                        mPraiseView.replace(info.getName(), start, end);
                        return;
                    }
                    RLog.d(TAG, "1-start:" + start + ",end:" + end +
                            ",name:" + info.getName() + ",id:" + info.getUserId() +
                            ",text:" + mPraiseView.getText() + ",span:" + spans[0]);
                }
            });

        }
        mPraiseView.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_praise_comment) {
            // A new popup is built on every tap. The listener hook receives it first, then the
            // praise and comment choices are wired to forward this row's position.
            final PCPopupWindows pcPopupWindows = new PCPopupWindows(context);
            // 点击item上的点赞、评论按钮
            mOnItemClickListener.onPopUpWindowClicked(pcPopupWindows, getAdapterPosition());
            pcPopupWindows.setOnPCClickListener(new PCPopupWindows.OnPCItemClickListener() {
                @Override
                public void onPraiseClick() {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onPraiseButtonClicked(getAdapterPosition());
                    }
                }

                @Override
                public void onCommentClick() {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onCommentButtonClicked(getAdapterPosition());
                    }
                }
            });

            // Replaces any earlier unread-count listener, so the next updateUnReadMsgCount call
            // dismisses this popup.
            setOnUnReadMsgCountChangeListener(new OnUnReadMsgCountChangeListener() {
                @Override
                public void onUnReadMsgChange(int count) {
                    pcPopupWindows.dismiss();
                }
            });
            pcPopupWindows.showPopupWindow(v);
        } else if (id == R.id.tv_name || id == R.id.img_head) {
            if (mOnItemClickListener != null) {
                // The uid comes from the bound feed's creator, not from the tapped view.
                String uid = mFeedBean.getCreatorId();
                mOnItemClickListener.onNameOrPortraitClicked(v, uid);
            }
        } else if (id == R.id.tv_delete) {
            mOnItemClickListener.onDeleteFeedClicked(getAdapterPosition());
        }
    }

    /**
     * Notifies only the most recently registered listener, if any.
     */
    public void updateUnReadMsgCount(int count) {
        if (mOnUnReadMsgCountChangeListener != null) {
            mOnUnReadMsgCountChangeListener.onUnReadMsgChange(count);
        }
    }

    public void setOnUnReadMsgCountChangeListener(OnUnReadMsgCountChangeListener l) {
        mOnUnReadMsgCountChangeListener = l;
    }

    public void setOnItemClickListener(PublicMomentAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public boolean onLongClick(View v) {
        // Passes the displayed content text; returning false leaves the long press unconsumed.
        mOnItemClickListener.onContentLongClicked(mContent.getText());
        return false;
    }

    @Override
    public void onExpandClick(boolean isExpand) {
        // Forwards the new expanded state together with the row's current adapter position.
        mOnItemClickListener.onContentExpandClick(getAdapterPosition(), isExpand);
    }

    /**
     * Supplies the comment rows to CommentLayout; each row is a SpannableTextView whose text is
     * rebuilt on every bind.
     */
    private class CommentAdapter extends CommentLayout.Adapter {
        private List<CommentBean> mComments = new ArrayList<>();

        /**
         * Keeps the caller's list reference without copying it.
         */
        public void setData(List<CommentBean> comments) {
            mComments = comments;
        }

        @Override
        protected int getItemCount() {
            return mComments.size();
        }

        @Override
        protected View getView(ViewGroup parent) {
            SpannableTextView spannableTextView = (SpannableTextView)
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.rcm_item_comment_public, parent, false);
            spannableTextView.setClickedBackgroundColor(parent.getContext().getResources().getColor(R.color.rcm_color_bg_link_text_clicked));
            return spannableTextView;
        }

        @Override
        protected void bindView(int position, View v) {
            // Row text is built as the sender name, then the reply word and target name when a
            // target id is present, then the colon string and the comment text. For example,
            // sender Ann, target Bob and content hi give Ann, reply, Bob, colon, hi.
            final CommentBean comment = mComments.get(position);
            String fromId = comment.getReplyFromId();
            String toId = comment.getReplyToId();
            String reply = "";
            // The reply word is loaded only for a non-empty target id; the block below tests with
            // isEmpty, which also skips a null id.
            if (!"".equals(toId)) {
                reply = context.getResources().getString(R.string.rc_reply);
            }
            String split = context.getResources().getString(R.string.rc_reply_colon);
            final int nameColor = context.getResources().getColor(R.color.rcm_color_tv_name);
            final SpannableTextView commentText = (SpannableTextView) v;
            // Clears text left from the previous binding of this recycled row before new spans are
            // appended.
            commentText.clear();
            OnNameTextClickedListener listener = new OnNameTextClickedListener(fromId);
            OnNameTextClickedListener replyListener = new OnNameTextClickedListener(toId);
            final UserInfo fromInfo = RongMomentKit.getInstance().getUserInfoFromCache(fromId);
            if (fromInfo != null) {
                commentText.addSpannableString(fromInfo.getName(), nameColor, listener);
            } else {
                final ClickableSpan[] spans = new ClickableSpan[1];
                commentText.addSpannableString(fromId, nameColor, listener, spans);
                final ClickableSpan span = spans[0];
                RongMomentKit.getInstance().getUserInfo(fromId, new RongMomentKit.UserInfoProvider.UserInfoCallback() {
                    @Override
                    public void getUserInfoCallback(UserInfo info) {
                        // Same late-replacement rule as the praise line: the span's current range
                        // is replaced with the name, and a -1 range only writes a log.
                        int start = commentText.getSpanStart(span);
                        int end = commentText.getSpanEnd(span);
                        if (start != -1 && end != -1) {
                            commentText.replace(info.getName(), start, end);
                            return;
                        }
                        RLog.i(TAG, "2-start:" + start + ",end:" + end +
                                ",name:" + info.getName() + ",id:" + info.getUserId() +
                                ",text:" + mPraiseView.getText() + ",span:" + span);
                    }
                });
            }
            if (!TextUtils.isEmpty(toId)) {
                final UserInfo toInfo = RongMomentKit.getInstance().getUserInfoFromCache(toId);
                if (toInfo != null) {
                    String name = toInfo.getName();
                    commentText.addString(reply).addSpannableString(name, nameColor, replyListener);
                } else {
                    final ClickableSpan[] spans = new ClickableSpan[1];
                    commentText.addString(reply).addSpannableString(toId, nameColor, replyListener, spans);
                    final ClickableSpan span = spans[0];
                    RongMomentKit.getInstance().getUserInfo(toId, new RongMomentKit.UserInfoProvider.UserInfoCallback() {
                        @Override
                        public void getUserInfoCallback(UserInfo info) {
                            int start = commentText.getSpanStart(span);
                            int end = commentText.getSpanEnd(span);
                            if (start != -1 && end != -1) {
                                commentText.replace(info.getName(), start, end);
                                return;
                            }
                            RLog.i(TAG, "3-start:" + start + ",end:" + end +
                                    ",name:" + info.getName() + ",id:" + info.getUserId() +
                                    ",text:" + mPraiseView.getText() + ",span:" + span);
                        }
                    });
                }
            }
            commentText.addString(split).addString(comment.getCommentContent());

            commentText.setBackgroundResource(R.drawable.rc_selector_comment_text_view);
            commentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so no click follows it.
                    mOnItemClickListener.onCommentItemLongClicked(comment.getCommentContent());
                    return true;
                }
            });
            commentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewGroup parent = (ViewGroup) commentText.getParent();
                    ViewGroup commentLayout = (ViewGroup) parent.getParent();
                    // Space below this row: the rest of its parent's height under the row plus the
                    // outer layout's bottom padding. For example, parent height 300, bottom
                    // padding 16 and row bottom 120 give 196, which is passed along with the feed
                    // position and comment id.
                    int distance = parent.getHeight() + commentLayout.getPaddingBottom();
                    distance -= commentText.getBottom();
                    mOnItemClickListener.onCommentItemClicked(getAdapterPosition(), comment.getCommentId(), distance);
                }
            });
            commentText.show();
        }
    }

    /**
     * Span that only logs the tag of the clicked widget and draws its text in the name colour with
     * no underline.
     */
    private class DeleteTextClick extends ClickableSpan {
        private static final String TAG = "DeleteTextClick";

        @Override
        public void onClick(View widget) {
            RLog.i(TAG, "onClick() widget.getTag() = " + widget.getTag());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.rcm_color_tv_name));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Span click handler bound to one user id; a tap reports that id, with the tapped view, as a
     * name click.
     */
    private class OnNameTextClickedListener implements SpannableTextView.OnTextClickedListener {
        private String userId = "";

        OnNameTextClickedListener(String userId) {
            this.userId = userId;
        }

        @Override
        public void onTextClicked(View v) {
            mOnItemClickListener.onNameOrPortraitClicked(v, userId);
        }
    }
}
