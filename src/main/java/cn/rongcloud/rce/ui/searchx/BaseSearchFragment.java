/*
 * Hosts search results in one container with a history screen. On creation it picks a single
 * result fragment: a summary in append mode when there are several modules, or a module result
 * fragment for exactly one. The search manager singleton is set up with the modules and sends
 * results straight to that fragment. search swaps the result fragment in and runs either an
 * all-module or a single-module search, and resetSearch swaps history back in when isShowHistory
 * allows it.
 */
package cn.rongcloud.rce.ui.searchx;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;

import java.util.List;

public abstract class BaseSearchFragment extends Fragment implements SearchSupportFragment,
        SearchHistoryFragment.OnSearchHistoryClickListener{

    private List<SearchableModule> searchableModules;
    private SearchManager searchManager;
    private SearchHistoryFragment.OnSearchHistoryClickListener listener;

    private Fragment fragment;
    private SearchListener searchListener;
    private SearchHistoryFragment searchHistoryFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchableModules = onResolveSearchableModules();
        // An empty list is rejected as well, because the single-module branch reads element 0.
        if (searchableModules == null || searchableModules.isEmpty()) {
            throw new IllegalStateException("onResolveSearchableModules should not return null");
        }

        if (searchableModules.size() > 1) {
            fragment = SearchResultSummaryFragment.newInstance(SearchResultSummaryFragment.MODE_APPEND);
        } else {
            fragment = new ModuleSearchResultFragment();
            ((ModuleSearchResultFragment) fragment).setSearchableModule(searchableModules.get(0));

        }

        // Both result fragment types must implement SearchListener for this cast.
        searchListener = (SearchListener) fragment;

        SearchManager.getInstance().setupSearch(getActivity(), searchableModules);
        searchManager = SearchManager.getInstance();
        searchManager.setSearchListener(searchListener);


        searchHistoryFragment = new SearchHistoryFragment();
        searchHistoryFragment.setOnSearchHistoryClickListener(this);

        // The result fragment is added first and then immediately replaced by history, unless
        // isShowHistory returns false, in which case it stays visible.
        addFragment(fragment);
        switchToHistoryFragment();

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rce_searchx_search_fragment_container, container, false);

    }


    @Override
    public void search(String keyword) {
        // Replaces whatever is showing with the result fragment before the start notification and
        // the search.
        switchToFragment(fragment);
        searchListener.onSearchStart(keyword);
        if (searchableModules.size() > 1) {
            searchManager.search(keyword);
        } else {
            searchManager.searchByModule(searchableModules.get(0), keyword);
        }
    }

    @Override
    public void resetSearch() {
        switchToHistoryFragment();
        searchListener.onResetSearch();
    }


    @Override
    public void onClickSearchHistory(String history) {
        // The external listener is notified before the search for the clicked entry runs.
        if (listener != null) {
            listener.onClickSearchHistory(history);
        }

        getChildFragmentManager().popBackStack();

        search(history);

    }

    private void switchToFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void switchToHistoryFragment() {
        if (isShowHistory()) {
            switchToFragment(searchHistoryFragment);
        }

    }

    private void addFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    /**
     * 返回可搜索的搜索模块
     *
     * @return 可搜索的搜索模块
     */
    public abstract List<SearchableModule> onResolveSearchableModules();


    public void setOnSearchHistoryClickListener(SearchHistoryFragment.OnSearchHistoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Subclasses return false to keep the result fragment on screen from the start and after
     * resets.
     */
    protected boolean isShowHistory() {
        return true;
    }
}
