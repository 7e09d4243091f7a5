/*
 * Searches groups in the database with the flag set to true and reports the found groups to the
 * search manager on the UI thread. Only search is overridden, so the category, rows and clicks
 * come from GroupSearchModule.
 */
package cn.rongcloud.rce.ui.searchx.modules;

import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.SearchGroupInfo;

import java.util.List;

public class FavGroupSearchModule extends GroupSearchModule {

    @Override
    public void search(final String keyword) {
        GroupTask.getInstance().searchGroupFromDb(keyword, true, new SimpleResultCallback<List<SearchGroupInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchGroupInfo> searchGroupInfos) {
                searchManager.onModuleSearchComplete(FavGroupSearchModule.this, keyword, searchGroupInfos);
            }
        });
    }
}
