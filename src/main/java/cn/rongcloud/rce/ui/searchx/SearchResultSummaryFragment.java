/*
 * Shows the merged results of several search modules in one RecyclerView list, ordered by module
 * priority. Search callbacks arrive through SearchListener: a start or reset clears the list, each
 * module's completion splices its rows in at a priority-based position, and the final completion
 * switches between the list and an empty-state message that highlights the keyword. The fragment
 * hands itself to its SearchResultAdapter and supplies view types, holders and bindings for each
 * row of mergedSearchResult, passing ordinary result rows to the module that produced them.
 * viewType2Searchable is filled while view types are reported and read when holders are created,
 * and pick-status changes trigger a full rebind.
 */
package cn.rongcloud.rce.ui.searchx;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.searchx.common.OnBackPressedListener;
import cn.rongcloud.rce.ui.searchx.common.StyledTextView;
import cn.rongcloud.rce.ui.searchx.viewHolder.BaseSearchResultViewHolder;
import cn.rongcloud.rce.ui.searchx.viewHolder.CategoryItemViewHolder;
import cn.rongcloud.rce.ui.searchx.viewHolder.DividerItemViewHolder;
import cn.rongcloud.rce.ui.searchx.viewHolder.ShowMoreItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchResultSummaryFragment extends Fragment implements SearchListener, SearchResultSupportFragment,
        OnBackPressedListener, View.OnTouchListener, PickManager.OnCheckStatusUpdateListener {

    /**
     * Cap on result rows per module in summary mode; any further results are represented by a
     * single show-more row.
     */
    private static final int MAX_ITEM_COUNT_PER_MODULE = 3;

    /**
     * Summary mode gives each module a category label, up to MAX_ITEM_COUNT_PER_MODULE rows, an
     * optional show-more row and a divider, while append mode inserts every result row with no
     * decoration.
     */
    public static final int MODE_SUMMARY = 0;

    public static final int MODE_APPEND = 1;

    private RecyclerView recyclerView;
    private View emptyLayout;
    private StyledTextView mEmptyText;
    /**
     * Flat list of every displayed row, including labels, show-more rows and dividers; adapter
     * positions index straight into it, so each change must be followed by the matching notify
     * call.
     */
    private List<ItemValueWrapper> mergedSearchResult = new ArrayList<>();
    /**
     * Maps each module-defined view type to the module that reported it; it is filled in
     * getItemViewType and read in onCreateViewHolder, and two modules returning the same view type
     * would overwrite each other here.
     */
    private SparseArray<SearchableModule> viewType2Searchable = new SparseArray<>();
    private OnShowMoreItemClickListener onShowMoreItemClickListener;
    private BackStackManager backStackManager;

    /**
     * Overwritten in onCreateView from the arguments, where a missing key falls back to
     * MODE_SUMMARY rather than to this initial value.
     */
    private int mode = MODE_APPEND;

    private SearchResultAdapter searchResultAdapter;

    private String keyword;

    public SearchResultSummaryFragment() {
    }

    /**
     * Rejects any mode other than the two constants and stores it in the arguments bundle, which
     * the framework keeps when it recreates the fragment.
     */
    public static SearchResultSummaryFragment newInstance(int mode) {
        if (mode != MODE_SUMMARY && mode != MODE_APPEND) {
            throw new IllegalArgumentException("mode invalid");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        SearchResultSummaryFragment fragment = new SearchResultSummaryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rce_searchx_fragment_summary, container, false);
        mode = getArguments().getInt("mode", MODE_SUMMARY);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        emptyLayout = rootView.findViewById(R.id.emptyLayout);
        mEmptyText = (StyledTextView) rootView.findViewById(R.id.text_empty);
        // The adapter is built around this fragment, which implements the
        // SearchResultSupportFragment calls for creating, binding, typing and counting rows.
        searchResultAdapter = new SearchResultAdapter(this);
        recyclerView.setAdapter(searchResultAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rootView.setOnTouchListener(this);
        // Paired with the unregister in onDestroyView; each check-status change rebinds every
        // visible row.
        PickManager.getInstance().registerOnCheckStatusUpdateListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PickManager.getInstance().unRegisterOnCheckStatusUpdateListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter is null until onCreateView runs, and this hint can be set before the view
        // exists.
        if (isVisibleToUser && searchResultAdapter != null) {
            searchResultAdapter.notifyDataSetChanged();
        }
    }

    public void setOnShowMoreItemClickListener(OnShowMoreItemClickListener onShowMoreItemClickListener) {
        this.onShowMoreItemClickListener = onShowMoreItemClickListener;
    }

    public void setBackStackManager(BackStackManager backStackManager) {
        this.backStackManager = backStackManager;
    }

    @Override
    public void onSearchStart(String keyword) {
        // The row list and the view-type map are cleared together so module view-type owners from
        // the previous search are not reused.
        mergedSearchResult.clear();
        viewType2Searchable.clear();
        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResetSearch() {
        mergedSearchResult.clear();
        viewType2Searchable.clear();
        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onModuleSearchComplete(SearchableModule searchableModule, String keyword, List<?> resultItems) {
        // getString and getActivity below need an attached fragment, so callbacks arriving after
        // detach are dropped.
        if (!isAdded()) {
            return;
        }
        // Null or empty results add nothing, so a module with no hits gets no label or divider
        // either.
        int resultItemsSize = resultItems == null ? 0 : resultItems.size();
        if (resultItemsSize < 1) {
            return;
        }
        // Looks for an entry with higher priority whose successor has lower or equal priority, and inserts
        // after it. For existing priorities [5, 5, 1] and a new module of priority 3, index 1
        // matches and insertPosition is 2. If no entry has higher priority, or priorities only
        // tie, the block goes to position 0.
        int insertPosition = 0;
        for (int i = 0; i < mergedSearchResult.size(); i++) {
            if (mergedSearchResult.get(i).module.getPriority() > searchableModule.getPriority()) {
                if (i == mergedSearchResult.size() - 1) {
                    insertPosition = i + 1;
                    break;
                }
                if (mergedSearchResult.get(i + 1).module.getPriority() <= searchableModule.getPriority()) {
                    insertPosition = i + 1;
                    break;
                }
            }
        }
        // crtPosition advances with every insert, so after the block it equals insertPosition plus
        // the number of rows added.
        int crtPosition = insertPosition;
        if (mode == MODE_SUMMARY) {
            //section label
            ItemValueWrapper categoryItem =
                    new ItemValueWrapper(searchableModule, null);
            categoryItem.isCategoryLabel = true;
            // The label shows the full result count, not the capped number of rows displayed.
            categoryItem.categoryText = getString(R.string.rce_search_category_label,
                    searchableModule.getCategoryName(getActivity()), resultItems.size());
            mergedSearchResult.add(crtPosition++, categoryItem);

            for (int i = 0; i < resultItemsSize; i++) {
                if (i >= MAX_ITEM_COUNT_PER_MODULE) {
                    break;
                }
                ItemValueWrapper valueWrapper = new ItemValueWrapper(searchableModule, resultItems.get(i));
                mergedSearchResult.add(crtPosition++, valueWrapper);
            }

            //show more layout
            if (resultItemsSize > MAX_ITEM_COUNT_PER_MODULE) {
                ItemValueWrapper showMoreItem =
                        new ItemValueWrapper(searchableModule, null);
                showMoreItem.isShowMore = true;
                showMoreItem.showMoreText = getString(R.string.rce_search_show_more, searchableModule.getCategoryName(getActivity()));
                mergedSearchResult.add(crtPosition++, showMoreItem);
            }

            //divider line
            ItemValueWrapper divideLine =
                    new ItemValueWrapper(searchableModule, null);
            divideLine.isDivider = true;
            mergedSearchResult.add(crtPosition++, divideLine);

        } else {
            for (int i = 0; i < resultItemsSize; i++) {
                ItemValueWrapper valueWrapper = new ItemValueWrapper(searchableModule, resultItems.get(i));
                mergedSearchResult.add(crtPosition++, valueWrapper);
            }
        }
        // Announces exactly the rows just added, for example 6 rows starting at insertPosition for
        // a 5-result module in summary mode.
        searchResultAdapter.notifyItemRangeInserted(insertPosition, crtPosition - insertPosition);

    }

    @Override
    public void onStartSubSearch(SearchableModule parentModule, SearchableModule subModule, String keyword) {
    }

    @Override
    public void onSearchComplete(String keyword) {
        if (!isAdded()) {
            return;
        }
        updateEmptyView(keyword);

    }

    /**
     * Exactly one of the list and the empty layout is visible afterwards; only the first
     * occurrence of keyword in the formatted message receives the style range.
     */
    private void updateEmptyView(String keyword) {
        if (mergedSearchResult.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            String emptyRes = String.format(getString(R.string.rce_search_no_result_previous_empty), keyword);
            int keywordStart = emptyRes.indexOf(keyword);
            mEmptyText.setTextAndStyle(emptyRes, keywordStart, keywordStart + keyword.length());
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onModuleSearchResultUpdate(SearchableModule searchableModule) {
        if (!isAdded()) {
            return;
        }
        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAllModulesSearchComplete(String keyword) {
        if (!isAdded()) {
            return;
        }
        // An empty list skips the rebind, since updateEmptyView then hides the list.
        if (mergedSearchResult.size() != 0) {
            searchResultAdapter.notifyDataSetChanged();
        }
        updateEmptyView(keyword);

    }

    @Override
    public void onModuleSearchResultRemoved(SearchableModule searchableModule, Object itemValue) {
        if (!isAdded()) {
            return;
        }

    }

    @Override
    public boolean onBackClick() {
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Consuming every touch on the root view keeps taps on empty areas from reaching views
        // behind the fragment.
        return true;
    }

    @Override
    public void onCheckStatusUpdate() {
        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation runs before the type check, so every view type, module-defined ones included,
        // must be a valid layout id; in the module branch this inflated view is not used.
        View searchableEntry = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.rce_item_divider_20) {
            return new DividerItemViewHolder(searchableEntry);
        } else if (viewType == R.layout.rce_searchx_item_label) {
            return new CategoryItemViewHolder(searchableEntry);
        } else if (viewType == R.layout.rce_searchx_item_show_more) {
            return new ShowMoreItemViewHolder(searchableEntry);
        } else {
            // Relies on getItemViewType having recorded the module for this type first, which
            // RecyclerView does before it asks for a holder.
            RecyclerView.ViewHolder viewHolder = viewType2Searchable.get(viewType).onCreateViewHolder(parent, viewType);
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemValueWrapper itemValueWrapper = mergedSearchResult.get(position);
        final SearchableModule module = itemValueWrapper.module;
        if (holder instanceof ShowMoreItemViewHolder) {
            ShowMoreItemViewHolder showMoreItemViewHolder = (ShowMoreItemViewHolder) holder;
            // The listener is set on every bind because a recycled holder may have been bound to
            // another show-more row.
            showMoreItemViewHolder.setOnShowMoreItemClickListener(onShowMoreItemClickListener);
            showMoreItemViewHolder.update(module, itemValueWrapper.showMoreText);
        } else if (holder instanceof CategoryItemViewHolder) {
            CategoryItemViewHolder categoryItemViewHolder = (CategoryItemViewHolder) holder;
            categoryItemViewHolder.update(module, itemValueWrapper.categoryText);
        } else if (holder instanceof DividerItemViewHolder) {

        } else {
            // Module holders must extend BaseSearchResultViewHolder, or this cast fails.
            BaseSearchResultViewHolder baseSearchResultViewHolder = (BaseSearchResultViewHolder) holder;
            module.onBindViewHolder(holder, itemValueWrapper.resultItem);
            if (!module.enableItemClick(itemValueWrapper.resultItem)) {
                // Clearing matters because a recycled holder may still carry the click handler of
                // an earlier, clickable row.
                baseSearchResultViewHolder.getItemView().setOnClickListener(null);
                return;
            }
            // The handler captures this bind's module and item and is replaced on the next bind.
            baseSearchResultViewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    module.onItemClick(getActivity(), backStackManager, itemValueWrapper.resultItem);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        ItemValueWrapper itemValueWrapper = mergedSearchResult.get(position);
        int viewType;
        // Flag checks come first and return fixed layout ids, so module view types must not equal
        // these three ids.
        if (itemValueWrapper.isDivider) {
            return R.layout.rce_item_divider_20;
        }
        if (itemValueWrapper.isShowMore) {
            return R.layout.rce_searchx_item_show_more;
        }
        if (itemValueWrapper.isCategoryLabel) {
            return R.layout.rce_searchx_item_label;
        }
        SearchableModule searchableModule = itemValueWrapper.module;
        viewType = searchableModule.getItemViewType(mergedSearchResult.get(position).resultItem);
        // Records which module owns this view type so onCreateViewHolder can ask that module for
        // the holder.
        viewType2Searchable.put(viewType, searchableModule);
        return viewType;
    }

    @Override
    public int getItemCount() {
        // Reports every merged row, so the count matches the rows announced on insert.
        return mergedSearchResult.size();
    }

    @Override
    public void setKeyword(String keyword) {
        // Only stored; within this class it is read back solely through getKeyword.
        this.keyword = keyword;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }
}
