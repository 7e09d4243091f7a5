/*
 * Sub-search that lists the staff of a single position. It reuses the checkable rows, click
 * handling and onInit of CheckableStaffSearchModule. The query uses only the position name; the
 * keyword is passed along with the results so the manager can attribute them.
 */
package cn.rongcloud.rce.ui.picker.search;

import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.ui.searchx.SubSearchableModule;

import java.util.List;

public class CheckablePositionStaffSearchModule extends CheckableStaffSearchModule  implements SubSearchableModule<SearchStaffInfo> {
    private String position;

    public CheckablePositionStaffSearchModule(String positionName){
        this.position = positionName;
    }

    @Override
    public void search(final String keyword) {
        UserTask.getInstance().searchStaffInDuty(position, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> searchStaffInfos) {
                searchManager.onModuleSearchComplete(CheckablePositionStaffSearchModule.this, keyword, searchStaffInfos);
            }
        });
    }

    @Override
    public String getTitle() {
        // The position name serves as the sub-search title.
        return position;
    }
}
