/*
 * A staff search scoped to one position: search ignores the typed key, lists whatever
 * UserTask.searchStaffInDuty returns for the stored position, and reports the result under that
 * key. getTitle shows the position, and rows and clicks come from StaffSearchModule.
 */
package cn.rongcloud.rce.ui.searchx.modules;

import android.content.Context;

import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.ui.searchx.SubSearchableModule;

import java.util.List;

public class PositionStaffSearchModule extends StaffSearchModule implements SubSearchableModule<SearchStaffInfo> {
    /**
     * Set once in the constructor, it drives both the query and the title.
     */
    private String position;

    public PositionStaffSearchModule(Context context, String position) {
        this.position = position;
    }

    @Override
    public void search(final String searchKey) {
        UserTask.getInstance().searchStaffInDuty(position, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> data) {
                searchManager.onModuleSearchComplete(PositionStaffSearchModule.this, searchKey, data);
            }
        });
    }


    @Override
    public String getTitle() {
        return position;
    }
}
