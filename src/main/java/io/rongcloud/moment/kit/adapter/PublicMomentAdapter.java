package io.rongcloud.moment.kit.adapter;

import android.view.View;

import io.rongcloud.moment.kit.views.PCPopupWindows;

/**
 * The moments of everybody. Each row reports what is done on it through OnItemClickListener
 * (positions are adapter positions).
 */
public class PublicMomentAdapter {

    public interface OnItemClickListener {
        void onPopUpWindowClicked(PCPopupWindows popupWindows, int position);

        void onPraiseButtonClicked(int position);

        void onCommentButtonClicked(int position);

        void onNameOrPortraitClicked(View v, String userId);

        void onDeleteFeedClicked(int position);

        void onContentLongClicked(CharSequence content);

        void onContentExpandClick(int position, boolean isExpand);

        void onCommentItemLongClicked(String content);

        void onCommentItemClicked(int position, String commentId, int distance);
    }
}
