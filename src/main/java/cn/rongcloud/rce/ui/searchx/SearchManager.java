/*
 * Process-wide singleton that runs keyword searches across a set of SearchableModules and hands
 * their results to one SearchListener. setupSearch registers modules and calls onInit on each.
 * search then runs every module's search on a background HandlerThread, one module after another.
 * Modules report back through onModuleSearchComplete, which drops results for any keyword other
 * than the current one and delivers the rest on the handler thread. A CountDownLatch sized to the
 * module count triggers the all-modules callback once every module has reported. setSearchListener
 * must be called before searching, and shutdownSearch clears the listener and de-initializes the
 * modules.
 */
package cn.rongcloud.rce.ui.searchx;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SearchManager {

    /**
     * Background thread whose looper runs the module search loop posted by search.
     */
    HandlerThread handlerThread;
    private Handler workHandler;
    private Handler handler;

    /**
     * 模块集合
     */
    private List<SearchableModule> searchableModules;
    private SearchListener searchListener;
    private String currentKeyword;
    private static SearchManager searchManager;

    /**
     * Counts the modules that have not yet reported for the current search. It is recreated by
     * setupSearch and by each search call.
     */
    private CountDownLatch countDownLatch;

    private void init() {
        handlerThread = new HandlerThread("searchManager");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
        // A no-argument Handler binds to the looper of the thread that first calls getInstance.
        // Posted results and the all-complete callback run there.
        handler = new Handler();
        searchableModules = new ArrayList<>();
    }


    /**
     * Lazily creates the single instance and starts its worker thread once. Synchronization keeps
     * concurrent first calls from creating two instances.
     */
    public static synchronized SearchManager getInstance() {
        if (searchManager == null) {
            searchManager = new SearchManager();
            searchManager.init();
        }
        return searchManager;
    }

    private SearchManager() {}


    public void setupSearch(Context context, SearchableModule searchableModule) {
        List<SearchableModule> searchableModules = new ArrayList<>(1);
        searchableModules.add(searchableModule);
        setupSearch(context, searchableModules);
    }

    /**
     * Replaces the registered modules in the given order, then lets each one initialize against
     * this manager. It throws on a null context or on a null or empty list.
     */
    public void setupSearch(Context context, List<SearchableModule> searchableModules) {
        if (context == null || searchableModules == null || searchableModules.isEmpty()) {
            throw new IllegalArgumentException("all args must not be null");
        }

        countDownLatch = new CountDownLatch(searchableModules.size());
        this.searchableModules.clear();
        this.searchableModules.addAll(searchableModules);
        for (SearchableModule module : searchableModules) {
            module.onInit(this, context);
        }
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void shutdownSearch() {
        searchListener = null;
        for (SearchableModule module : searchableModules) {
            module.onDeInit();
        }
        searchableModules.clear();
    }

    public List<SearchableModule> getSearchableModules() {
        return searchableModules;
    }

    /**
     * Returns up to max modules from the front of the registered list. With 5 registered and max
     * 3, you get entries 0 to 2; with max 0 or less, an empty list.
     */
    public List<SearchableModule> getTopPriorityModules(int max) {
        List<SearchableModule> searchableModules = new ArrayList<>();
        if (this.searchableModules != null) {
            for (int i = 0; i < max && i < this.searchableModules.size(); i++) {
                searchableModules.add(this.searchableModules.get(i));
            }
        }
        return searchableModules;
    }


    /**
     * 在模块内部执行搜索任务.
     */
    public void searchByModule(SearchableModule module, String keyword) {
        // Runs the module's search on the caller's thread. Setting currentKeyword lets its results
        // pass the keyword filter in onModuleSearchComplete.
        if (searchListener == null) {
            throw new IllegalStateException("searchListener is null");
        }
        this.currentKeyword = keyword;
        module.search(keyword);
    }

    /**
     * 搜索所有可以搜索的模块
     */
    public void search(final String keyword) {
        // A listener is required; without one this throws instead of searching.
        if (searchListener == null) {
            throw new IllegalStateException("searchListener is null");
        }
        this.currentKeyword = keyword;
        // Works on a snapshot, so changes to the registered list after this call do not affect the
        // posted loop.
        final List<SearchableModule> modules = new ArrayList<>(searchableModules);
        countDownLatch = new CountDownLatch(modules.size());
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final SearchableModule module : modules) {
                    // Stops starting further modules once shutdownSearch has cleared the listener.
                    if (searchListener == null) {
                        return;
                    }
                    module.search(keyword);
                }
            }
        });
    }

    public void cancelSearch() {
        // A null keyword makes onModuleSearchComplete drop every result that arrives later.
        currentKeyword = null;
        for (SearchableModule module : searchableModules) {
            module.cancelSearch();
        }
    }

    public void onModuleSearchComplete(final SearchableModule module, final String keyword, final List<?> results) {

        // Drops stale results. If "ab" is searched and then "abc", late results for "ab" no longer
        // match currentKeyword and are ignored, so they also do not count down the latch.
        if (currentKeyword == null || !currentKeyword.equals(keyword)) {
            return;
        }

        Looper mainLooper = Looper.getMainLooper();
        Looper myLooper = Looper.myLooper();

        // Results reported off the main looper are posted through handler. Results reported on the
        // main looper are delivered immediately.
        if (mainLooper != myLooper) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (searchListener != null) {
                        searchListener.onModuleSearchComplete(module, keyword, results);
                    }
                }
            });
        } else {
            if (searchListener != null) {
                searchListener.onModuleSearchComplete(module, keyword, results);
            }
        }
        // The count drops right away, not when the posted callback runs. The all-complete callback
        // is posted too, so it comes after the last module's posted result.
        countDownLatch.countDown();

        // With three modules, the third valid report brings the count from 1 to 0 and queues the
        // all-complete callback.
        if (countDownLatch.getCount() == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onAllModuleSearchComplete(keyword);
                }
            });
        }
    }

    public void onAllModuleSearchComplete(String keyword) {
        if (searchListener != null) {
            searchListener.onAllModulesSearchComplete(keyword);
        }
    }

    public void startSubSearch(SearchableModule callModule, SearchableModule moduleToSubSearch, String keyword) {
        // Forwards directly to the listener, with no null check, unlike the completion callbacks.
        searchListener.onStartSubSearch(callModule, moduleToSubSearch, keyword);
    }

    public void onSearchResultUpdate(SearchableModule searchableModule) {
        searchListener.onModuleSearchResultUpdate(searchableModule);
    }

    public void onSearchResultItemRemoved(SearchableModule searchableModule, Object removedData) {
        searchListener.onModuleSearchResultRemoved(searchableModule, removedData);
    }
}
