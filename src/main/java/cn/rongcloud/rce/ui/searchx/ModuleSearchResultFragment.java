/*
 * Shows one SearchableModule's results in a RecyclerView. The module creates, binds and types the
 * rows and handles their clicks. This fragment keeps the keyword and the result list and answers
 * the adapter's calls. Search callbacks clear the list on a new search, fill it when the matching
 * module completes, and remove single items. Each of these updates the category label and the
 * empty-state text. Pick-state changes and becoming visible redraw every row.
 */
package cn.rongcloud.rce.ui.searchx;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.searchx.common.StyledTextView;
import cn.rongcloud.rce.ui.searchx.viewHolder.BaseSearchResultViewHolder;

import java.util.List;

/**
 * 单一模块搜索结果列表
 */
public class ModuleSearchResultFragment extends Fragment implements SearchResultSupportFragment, SearchListener, View.OnTouchListener, PickManager.OnCheckStatusUpdateListener {

    /**
     * Cached from this module's last completed search so that updateEmptyView can redraw the label
     * after a removal.
     */
    private String categoryName = null;
    private SearchableModule searchableModule;
    /**
     * Null means there are no results yet, so the count is 0 and the list stays visible. An empty
     * list means a finished search with no hits, which shows the empty layout instead.
     */
    private List<?> results;

    public void setSearchableModule(SearchableModule searchableModule) {
        // Switching to a different module drops the old results, so rows are never typed or bound
        // by a module other than the one that produced them.
        if (this.searchableModule != searchableModule) {
            results = null;
        }
        this.searchableModule = searchableModule;
    }

    public SearchableModule getSearchableModule() {
        return searchableModule;
    }

    private RecyclerView recyclerView;
    private TextView categoryTextView;
    private StyledTextView textViewEmpty;

    private View emptyLayout;

    private SearchResultAdapter searchResultAdapter;

    /**
     * Passed to the module on item click. It is null unless setBackStackManager was called.
     */
    private BackStackManager backStackManager;

    public ModuleSearchResultFragment() { }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so PickManager stops calling
        // onCheckStatusUpdate after destruction.
        PickManager.getInstance().unRegisterOnCheckStatusUpdateListener(this);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_searchx_fragment_module_search_result,container,false);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        categoryTextView = (TextView)view.findViewById(R.id.tv_title);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        textViewEmpty = (StyledTextView)view.findViewById(R.id.text_empty);

        // The adapter is given this fragment, which answers its item count, view type, create and
        // bind calls.
        searchResultAdapter = new SearchResultAdapter(this);
        recyclerView.setAdapter(searchResultAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // onTouch returns true, so touches on the root that no child handles are consumed here and
        // do not fall through to the views beneath this fragment.
        view.setOnTouchListener(this);
        PickManager.getInstance().registerOnCheckStatusUpdateListener(this);
        return view;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return searchableModule.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast requires every module's holders to extend BaseSearchResultViewHolder.
        final BaseSearchResultViewHolder baseSearchResultViewHolder = (BaseSearchResultViewHolder)holder;
                searchableModule.onBindViewHolder(holder, results.get(position));
        // Recycled holders may still carry listeners from an earlier clickable row, so rows the
        // module rejects have both listeners cleared.
        if (!searchableModule.enableItemClick(results.get(position))) {
            baseSearchResultViewHolder.getItemView().setOnClickListener(null);
            baseSearchResultViewHolder.getItemView().setOnLongClickListener(null);
            return;
        }

        // The item is captured when the row is bound, so a click acts on that item even if the
        // list changes later.
        final Object resultItem = results.get(position);
        baseSearchResultViewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchableModule.onItemClick(getActivity(), backStackManager, resultItem);
            }
        });
        baseSearchResultViewHolder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                searchableModule.onItemLongClick(getActivity(), resultItem);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    public void setBackStackManager(BackStackManager backStackManager) {
        this.backStackManager = backStackManager;
    }

    @Override
    public int getItemViewType(int position) {
        return searchableModule.getItemViewType(results.get(position));
    }

    @Override
    public int getItemCount() {
        // Covers the time before the first result and after a reset, when results is null.
        return results == null ? 0 : results.size();
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private String keyword;

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public void onSearchStart(String key) {
        keyword = key;
        // Old rows disappear until the matching module's completion delivers new data.
        results = null;
        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResetSearch() {
        results = null;
        searchResultAdapter.notifyDataSetChanged();
        // Passing a null name hides the category label.
        updateCategory(null);
    }

    @Override
    public void onModuleSearchComplete(SearchableModule module, String key, List<?> data) {
        // Callbacks can arrive while the fragment is detached, when getActivity is null and
        // getString would throw.
        if (!isAdded()){
            return;
        }
        // Modules are compared by identity, and completions from other modules are dropped.
        if (searchableModule != module) {
            return;
        }

        results = data;

        categoryName = module.getCategoryName(getActivity());
        updateCategory(categoryName);
        updateEmptyView(key);

        // Null data leaves results null. updateEmptyView treats that like a non-empty list and
        // shows the list at 0 rows with the label hidden.
        if (data != null) {
            searchResultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAllModulesSearchComplete(String key) {
        if (!isAdded()) {
            return;
        }
    }

    private void updateCategory(String categoryName) {
        // The label needs a non-empty name and at least one result, and the string gets both the
        // name and the count, e.g. 3 for three results.
        if (TextUtils.isEmpty(categoryName) || results == null || results.size() == 0) {
            categoryTextView.setVisibility(View.GONE);
        } else {
            categoryTextView.setVisibility(View.VISIBLE);
            categoryTextView.setText(getString(R.string.rce_search_category_label, categoryName, results.size()));
        }
    }

    private void updateEmptyView(String keyword) {
        // The keyword is formatted into the no-result text and the span where it appears is
        // styled. Example: keyword "ab" found at index 5 styles characters 5 to 7. keyword must
        // not be null here.
        if (null != results && results.isEmpty()) {
            String previousEmptyText = getString(R.string.rce_search_no_result_previous_empty);
            previousEmptyText = String.format(previousEmptyText, keyword);
            int start = previousEmptyText.indexOf(keyword);
            int end = start + keyword.length();
            textViewEmpty.setTextAndStyle(previousEmptyText, start, end);

            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            categoryTextView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            updateCategory(categoryName);
        }
    }

    @Override
    public void onModuleSearchResultUpdate(SearchableModule module) {
        if (!isAdded()) {
            return;
        }
        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onModuleSearchResultRemoved(SearchableModule module, Object resultItem) {
        if (!isAdded()) {
            return;
        }

        int deleteIndex = -1;
        // Linear scan using equals; only the first match is removed.
        for (int i = 0; i < getItemCount(); i++) {
            if (resultItem.equals(results.get(i))) {
                deleteIndex = i;
                break;
            }
        }
        if (deleteIndex != -1) {
            results.remove(deleteIndex);
            // A single-item notification instead of a full refresh. updateEmptyView then switches
            // to the empty state once the last row is gone.
            searchResultAdapter.notifyItemRemoved(deleteIndex);
            updateEmptyView(keyword);
        }
    }

    @Override
    public void onSearchComplete(String keyword) {
        if (!isAdded()) {
            return;
        }
    }

    @Override
    public void onStartSubSearch(SearchableModule module, SearchableModule subSearchableModule, String keyword) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This may be called before onCreateView has created the adapter, hence the null check.
        if(isVisibleToUser && searchResultAdapter != null) {
            searchResultAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onCheckStatusUpdate() {
        // Every row is rebound so it picks up the new check state from PickManager.
        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
