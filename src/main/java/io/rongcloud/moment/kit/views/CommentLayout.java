package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical list of comments without scrolling of its own: its adapter makes and binds one view
 * per comment, and the views are reused on the next change.
 */
public class CommentLayout extends LinearLayout {

    private Adapter mAdapter;

    public CommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        adapter.mLayout = this;
        refresh();
    }

    private void refresh() {
        int count = mAdapter.getItemCount();
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < count) {
            addView(mAdapter.getView(this));
        }
        for (int i = 0; i < count; i++) {
            mAdapter.bindView(i, getChildAt(i));
        }
    }

    public abstract static class Adapter {
        private CommentLayout mLayout;

        protected abstract int getItemCount();

        protected abstract View getView(android.view.ViewGroup parent);

        protected abstract void bindView(int position, View v);

        public void notifyDataSetChanged() {
            if (mLayout != null) {
                mLayout.refresh();
            }
        }
    }
}
