/*
 * Callbacks that SearchManager and the search modules use to report search progress and result
 * changes to the UI. They cover per-module and all-module completion, sub-search requests, resets,
 * and updates or removals of results.
 */
package cn.rongcloud.rce.ui.searchx;

import java.util.List;

public interface SearchListener {

    /**
     * resultData is the list one module produced for keyword. Its element type depends on the
     * module.
     */
    void onModuleSearchComplete(SearchableModule module, String keyword, List<?> resultData);

    void onAllModulesSearchComplete(String keyword);

    void onStartSubSearch(SearchableModule callerModule, SearchableModule subModule, String keyword);

    void onResetSearch();

    void onSearchStart(String keyword);

    void onSearchComplete(String keyword);

    void onModuleSearchResultUpdate(SearchableModule callerModule);

    void onModuleSearchResultRemoved(SearchableModule callerModule, Object removedData);
}
