/*
 * Shows up to five recent search keywords in a list and reports a tapped keyword to an
 * OnSearchHistoryClickListener. The history is fetched from CacheTask when the view is created and
 * again each time the fragment becomes visible to the user. The callback updates the adapter on
 * the UI thread, and the whole view is hidden while the list is empty. The root view consumes all
 * touches, so they do not reach the views beneath it.
 */
package cn.rongcloud.rce.ui.searchx;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;

import java.util.List;

/**
 * The fragment is its own item-click listener for the list and its own touch listener for the root
 * view.
 */
public class SearchHistoryFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnTouchListener {


    private View contentView;
    private ListView listView;

    private SearchHistoryAdapter searchHistoryAdapter;

    private OnSearchHistoryClickListener onSearchHistoryClickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.rce_searchx_fragment_history, container, false);
        listView = (ListView) contentView.findViewById(R.id.listView);
        // Registers the consuming touch listener declared in onTouch below.
        contentView.setOnTouchListener(this);

        // init must run after listView is bound, because it attaches the adapter and the click
        // listener to it.
        init();

        return contentView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadSearchHistory();
        }
    }

    public void setOnSearchHistoryClickListener(OnSearchHistoryClickListener onSearchHistoryClickListener) {
        this.onSearchHistoryClickListener = onSearchHistoryClickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onSearchHistoryClickListener != null) {
            // Adapter items are keyword strings, so the cast gets the tapped keyword. Nothing is
            // reported when no listener has been set.
            onSearchHistoryClickListener.onClickSearchHistory((String) (searchHistoryAdapter.getItem(position)));
        }
    }

    private void init() {
        listView.setOnItemClickListener(this);
        searchHistoryAdapter = new SearchHistoryAdapter();
        listView.setAdapter(searchHistoryAdapter);

        // Initial load. Until it finishes, the adapter holds whatever it starts with.
        loadSearchHistory();
    }

    public void loadSearchHistory() {
        // Asks for at most 5 keywords. The result is delivered on the UI thread, so views can be
        // touched directly.
        CacheTask.getInstance().getSearchHistory(5, new SimpleResultCallback<List<String>>() {
            @Override
            public void onSuccessOnUiThread(List<String> strings) {
                // The adapter is null when a load starts before onCreateView, for example from
                // setUserVisibleHint, and that result is then dropped.
                if (searchHistoryAdapter != null) {
                    searchHistoryAdapter.setKeywords(strings);
                    searchHistoryAdapter.notifyDataSetChanged();
                    updateContainerVisibility();
                }
            }
        });
    }

    /**
     * Hides the entire fragment view, not just the list, when there are no keywords. Three
     * keywords make it visible and zero make it GONE.
     */
    private void updateContainerVisibility() {
        if (searchHistoryAdapter.getCount() > 0) {
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the root view.
        return true;
    }

    public interface OnSearchHistoryClickListener {
        void onClickSearchHistory(String keyword);
    }
}
