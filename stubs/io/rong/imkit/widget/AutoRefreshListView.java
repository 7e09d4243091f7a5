/* Stand-in for the IM SDK's UI kit (not served by any registry): a list that asks its listener for older items when
 * it is scrolled to its top, showing a progress header until onRefreshComplete. */
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

public class AutoRefreshListView extends ListView {
    public interface OnRefreshListener {
        void onRefreshFromStart();
    }

    private final ProgressBar header;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean hasMore = true;

    public AutoRefreshListView(Context context) {
        this(context, null);
    }

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new ProgressBar(context);
        header.setVisibility(View.GONE);
        addHeaderView(header, null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE && getFirstVisiblePosition() == 0) {
                    onRefreshStart();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Asks for older items unless a request is under way or the last one found no more. */
    public void onRefreshStart() {
        if (listener != null && !refreshing && hasMore) {
            refreshing = true;
            header.setVisibility(View.VISIBLE);
            listener.onRefreshFromStart();
        }
    }

    /** count items came of requestCount asked; fewer means there are no more (needRefresh: ask again anyway). */
    public void onRefreshComplete(int count, int requestCount, boolean needRefresh) {
        refreshing = false;
        header.setVisibility(View.GONE);
        hasMore = count >= requestCount || needRefresh;
    }

    public boolean isRefreshing() {
        return refreshing;
    }
}
