/*
 * Runs a search screen that shows one child fragment at a time in a single container, managed by a
 * back stack manager. The stack starts with a portal, and searches push a summary, single-module
 * result, history or sub-search fragment on top. Results from the shared search manager reach this
 * fragment through SearchListener callbacks and are posted on a Handler to whichever top fragment
 * implements SearchListener; the back-stack listener updates that target and the action bar. init
 * runs from onCreateView, and the search, back and reset methods rely on the objects it builds, so
 * they must not be called before the view is created.
 */
package cn.rongcloud.rce.ui.searchx;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.searchx.common.ActionBarTitleProvider;
import cn.rongcloud.rce.ui.searchx.common.OnBackPressedListener;
import cn.rongcloud.rce.ui.searchx.common.OnSearchModuleSelectListener;
import cn.rongcloud.rce.ui.searchx.modules.OrganizationSearchModule;
import cn.rongcloud.rce.ui.searchx.modules.PositionSearchModule;
import cn.rongcloud.rce.ui.searchx.modules.StaffSearchModule;

import com.calsalia.modulebase.aspect.BuryStatisticsUtil;

import java.util.List;

public abstract class BaseSearchCenterFragment extends Fragment implements
        SearchListener, SearchHistoryFragment.OnSearchHistoryClickListener,
        OnShowMoreItemClickListener, OnBackPressedListener, SearchSupportFragment, View.OnTouchListener {


    private static final String TAG = BaseSearchCenterFragment.class
            .getSimpleName();
    /**
     * Bound to the looper of the thread that constructs the fragment; every forwarded callback and
     * the search run itself go through it, so onDestroyView can drop any that have not run yet.
     */
    private Handler handler = new Handler();
    /**
     * Created on first need and reused by later searches, so every reuse must set its keyword and
     * module again.
     */
    private ModuleSearchResultFragment moduleSearchResultFragment;
    private BackStackManager backStackManager;
    private int containerViewId;
    private SearchHistoryFragment searchHistoryFragment;
    private SearchResultSummaryFragment searchResultSummaryFragment;
    private SearchManager searchManager;
    /**
     * Receives forwarded search callbacks. It is replaced only when the new top fragment
     * implements SearchListener; otherwise the previous target keeps receiving them.
     */
    private SearchListener searchListener;
    /**
     * Module used for searches started from the portal; null means the portal search covers every
     * module and shows the summary.
     */
    private SearchableModule userCheckedSearchModule;
    /**
     * Module of the running search, read when the posted search runs; null means an all-module
     * search. Only a portal search or a show-more click changes it, so searches from other screens
     * keep the previous value.
     */
    private SearchableModule currentSearchableModule;
    private SearchPortalFragment searchPortalFragment;
    private OnSearchModuleSelectListener searchModuleSelectListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.rce_searchx_fragment_search_manager, container, false);
        // init runs on every view creation, so a recreated view builds a new back stack manager
        // and pushes a new portal.
        init();
        view.setOnTouchListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending runnable, so queued results and searches are not
        // forwarded once the view is gone; the search manager is then shut down.
        handler.removeCallbacksAndMessages(null);
        searchManager.shutdownSearch();
    }


    protected void init() {
        containerViewId = R.id.searchFragmentContainer;
        final FragmentManager childFragmentManager = getChildFragmentManager();
        backStackManager = new BackStackManager(childFragmentManager);
        backStackManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment fragment = backStackManager.top();
                if (fragment instanceof SearchListener) {
                    searchListener = (SearchListener) fragment;
                }
                // 更新ActionBar
                updateActionBar();
            }
        });
        searchManager = SearchManager.getInstance();
        List<SearchableModule> searchableModules = onResolveSearchableModules();
        searchManager.setupSearch(getActivity(), searchableModules);
        searchManager.setSearchListener(this);
        searchPortalFragment = new SearchPortalFragment();
        // The portal receives only the three modules that the search manager ranks highest.
        searchPortalFragment.init(searchManager.getTopPriorityModules(3), this);
        // searchModuleSelectListener is copied here, so it must be set before the view is created;
        // setting it later does not reach this portal.
        searchPortalFragment.setSearchModuleSelectListener(searchModuleSelectListener);
        searchPortalFragment.setOnSearchHistoryClickListener(this);

        // The subclass hook returns null by default, which makes portal searches all-module
        // searches.
        userCheckedSearchModule = onResolveDefaultSearchModule();
        searchPortalFragment.setDefaultSearchModule(userCheckedSearchModule);

        //默认显示搜索入口界面
        backStackManager.push(containerViewId, searchPortalFragment, "portal");

    }


    protected abstract List<SearchableModule> onResolveSearchableModules();

    protected SearchableModule onResolveDefaultSearchModule() {
        return null;
    }

    @Override
    public void search(final String keyword) {
        // Chooses the screen from the current top fragment. The portal branches start a new result
        // screen, the history branch reuses the module result fragment, and a result screen just
        // gets the new keyword.
        Fragment topFragment = backStackManager.top();

        // Compared by identity, so only this fragment's own portal instance takes this branch.
        if (topFragment == searchPortalFragment) {
            currentSearchableModule = userCheckedSearchModule;
            if (currentSearchableModule != null) {

                //埋点统计
                if (currentSearchableModule instanceof StaffSearchModule) {//搜员工
                    BuryStatisticsUtil.onDynamicClick("SEARCH_MEMBER");
                } else if (currentSearchableModule instanceof PositionSearchModule) {//搜岗位
                    BuryStatisticsUtil.onDynamicClick("SEARCH_POSITION");
                } else if (currentSearchableModule instanceof OrganizationSearchModule) {//搜组织
                    BuryStatisticsUtil.onDynamicClick("SEARCH_ORG");
                }


                if (moduleSearchResultFragment == null) {
                    moduleSearchResultFragment = new ModuleSearchResultFragment();
                    moduleSearchResultFragment.setBackStackManager(backStackManager);
                }
                // Pushed before its keyword and module are set; both are assigned again because
                // the instance may hold a previous search's values.
                backStackManager.push(containerViewId, moduleSearchResultFragment, "moduleSearchResultFragment");
                moduleSearchResultFragment.setKeyword(keyword);
                moduleSearchResultFragment.setSearchableModule(currentSearchableModule);


            } else {


                //埋点统计
                BuryStatisticsUtil.onDynamicClick("SEARCH_ALL");


                if (searchResultSummaryFragment == null) {
                    searchResultSummaryFragment = SearchResultSummaryFragment.newInstance(SearchResultSummaryFragment.MODE_SUMMARY);
                    searchResultSummaryFragment.setOnShowMoreItemClickListener(this);
                    searchResultSummaryFragment.setBackStackManager(backStackManager);

                }

                searchResultSummaryFragment.setKeyword(keyword);

                backStackManager.push(containerViewId, searchResultSummaryFragment, "summarySearchResultFragment");


            }


        } else if (topFragment instanceof SearchHistoryFragment) {
            // currentSearchableModule is left as it was, so the posted search below uses the
            // module of the previous search, or all modules if it is null.
            if (moduleSearchResultFragment == null) {
                moduleSearchResultFragment = new ModuleSearchResultFragment();
                moduleSearchResultFragment.setBackStackManager(backStackManager);
            }
            backStackManager.insertAt("moduleSearchResultFragment", containerViewId, "moduleSearchResultFragment", moduleSearchResultFragment, true);

            moduleSearchResultFragment.setKeyword(keyword);

        } else if (topFragment instanceof SearchResultSupportFragment) {
            ((SearchResultSupportFragment) topFragment).setKeyword(keyword);

        }


        // The search is posted rather than run at once, so it starts after search() returns, and
        // it reads currentSearchableModule at run time.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (currentSearchableModule != null) {
                    searchManager.searchByModule(currentSearchableModule, keyword);
                } else {
                    searchManager.search(keyword);
                }
            }
        });


        //更新ActionBar
        if (currentSearchableModule != null) {
            // Only module searches update the action bar here; all-module searches rely on the
            // back-stack listener.
            FragmentActivity activity = getActivity();
            ((SearchSupportActivity) activity).updateActionBar(true, keyword, currentSearchableModule.getHint(activity), currentSearchableModule.getCategoryName(activity));
        }

        // Tells the current forward target that a search has started, also through the handler.
        onSearchStart(keyword);

    }


    @Override
    public void onSearchStart(final String keyword) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (searchListener != null) {
                    searchListener.onSearchStart(keyword);
                }
            }
        });

    }

    @Override
    public void resetSearch() {
        final Fragment topFragment = backStackManager.top();
        if (topFragment == null) {
            return;
        }

        if (topFragment == searchResultSummaryFragment) {
            backStackManager.pop();
        } else {
            if (searchHistoryFragment == null) {
                searchHistoryFragment = new SearchHistoryFragment();
                searchHistoryFragment.setOnSearchHistoryClickListener(this);
            }

            backStackManager.push(containerViewId, searchHistoryFragment, "history");
        }

    }


    @Override
    public void onModuleSearchComplete(final SearchableModule module, final String keyword, final List<?> results) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (searchListener != null) {
                    searchListener.onModuleSearchComplete(module, keyword, results);
                }
            }
        });
    }

    @Override
    public void onModuleSearchResultUpdate(final SearchableModule module) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (searchListener != null) {
                    searchListener.onModuleSearchResultUpdate(module);
                }
            }
        });
    }

    @Override
    public void onModuleSearchResultRemoved(final SearchableModule module, final Object removedResultItem) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (searchListener != null) {
                    searchListener.onModuleSearchResultRemoved(module, removedResultItem);
                }
            }
        });
    }

    @Override
    public void onSearchComplete(final String keyword) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Results are not forwarded once the activity is gone or finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (searchListener != null) {
                        searchListener.onSearchComplete(keyword);
                    }
                }
            }
        });
    }


    @Override
    public void onAllModulesSearchComplete(final String keyword) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Applies the same activity check as onSearchComplete before forwarding.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (searchListener != null) {
                        searchListener.onAllModulesSearchComplete(keyword);
                    }
                }
            }
        });

    }

    @Override
    public void onStartSubSearch(SearchableModule from, SearchableModule to, String keyword) {
        ModuleSearchResultFragment moduleSearchResultFragment = new ModuleSearchResultFragment();
        moduleSearchResultFragment.setSearchableModule(to);
        searchManager.searchByModule(to, keyword);
        String tag = "sub" + from.getCategoryName(getActivity()) + ":" + to.getCategoryName(getActivity());
        backStackManager.push(containerViewId, moduleSearchResultFragment, tag);
    }

    @Override
    public void onClickSearchHistory(String history) {
        // Goes through search(), so the outcome depends on which fragment is on top when the entry
        // is clicked.
        search(history);

    }


    @Override
    public void onShowMoreItemClick(SearchableModule searchableModule) {
        if (moduleSearchResultFragment == null) {
            moduleSearchResultFragment = new ModuleSearchResultFragment();

        }

        currentSearchableModule = searchableModule;
        moduleSearchResultFragment.setSearchableModule(searchableModule);
        final String keyword = searchResultSummaryFragment.getKeyword();

        moduleSearchResultFragment.setKeyword(keyword);
        moduleSearchResultFragment.setBackStackManager(backStackManager);
        backStackManager.push(containerViewId, moduleSearchResultFragment, "moduleSearchResultFragment");
        // Start is announced before searchByModule runs, and both are called directly rather than
        // posted.
        onSearchStart(keyword);
        searchManager.searchByModule(searchableModule, keyword);

    }

    @Override
    public boolean onBackPressed() {
        final Fragment topFragment = backStackManager.top();

        boolean backHandle = false;
        if (topFragment != null) {
            if (topFragment instanceof OnBackPressedListener) {
                backHandle = ((OnBackPressedListener) topFragment).onBackPressed();
            }
        }
        return backHandle || backStackManager.pop();
    }

    @Override
    public boolean onBackClick() {
        final Fragment topFragment = backStackManager.top();

        boolean backHandle = false;
        if (topFragment != null) {
            if (topFragment instanceof OnBackPressedListener) {
                backHandle = ((OnBackPressedListener) topFragment).onBackClick();
            }
        }
        return backHandle || backStackManager.pop();
    }


    /**
     * Builds the action bar state from the top fragment. A module result for a SubSearchableModule
     * shows that module's title, other module results and the summary show search mode with their
     * keyword, and history, the portal or an empty stack show search mode with no keyword. Other
     * fragments show the title from ActionBarTitleProvider. The hint always comes from
     * currentSearchableModule.
     */
    private void updateActionBar() {
        final Fragment topFragment = backStackManager.top();
        boolean isSearching = false;
        String keyword = null;
        String hint = null;
        String title = null;


        if (topFragment instanceof ModuleSearchResultFragment) {
            final ModuleSearchResultFragment moduleResultFragment = (ModuleSearchResultFragment) topFragment;
            if (moduleResultFragment.getSearchableModule() instanceof SubSearchableModule) {
                title = ((SubSearchableModule) moduleResultFragment.getSearchableModule()).getTitle();

            } else {
                isSearching = true;
                keyword = ((SearchResultSupportFragment) topFragment).getKeyword();
            }
        } else if (topFragment instanceof SearchResultSummaryFragment) {
            isSearching = true;
            keyword = ((SearchResultSupportFragment) topFragment).getKeyword();
        } else if (topFragment instanceof SearchHistoryFragment
                || topFragment instanceof SearchPortalFragment
                || topFragment == null) {
            isSearching = true;
        } else if (topFragment instanceof ActionBarTitleProvider) {
            final ActionBarTitleProvider actionBarTitleProvider = (ActionBarTitleProvider) topFragment;
            title = actionBarTitleProvider.getTitle();
        }


        if (currentSearchableModule != null) {
            hint = currentSearchableModule.getHint(getActivity());
        }

        final FragmentActivity activity = getActivity();
        // Any other host activity gets no action bar update.
        if (activity instanceof SearchSupportActivity) {
            ((SearchSupportActivity) activity).updateActionBar(isSearching, keyword, hint, title);
        }
    }

    @Override
    public void onResetSearch() {

    }

    /**
     * Changes only the module for later portal searches; the portal's own default is not updated
     * here. A null module gives an empty hint rather than null.
     */
    void setDefaultSearchModule(SearchableModule searchableModule) {
        userCheckedSearchModule = searchableModule;

        //更新ActionBar
        String hint = "";
        if (searchableModule != null) {
            hint = searchableModule.getHint(getActivity());

        }

        FragmentActivity activity = getActivity();
        if (activity instanceof SearchSupportActivity) {
            ((SearchSupportActivity) activity).updateActionBar(true, null, hint, null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public String searchHint() {
        return null;
    }

    public void setSearchModuleSelectListener(OnSearchModuleSelectListener searchModuleSelectListener) {
        this.searchModuleSelectListener = searchModuleSelectListener;
    }

}
