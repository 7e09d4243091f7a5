/*
 * Binds one row per app with its name and a toggle whose checked state comes from isNotice. Each
 * time the user flips a toggle, the adapter passes that app's key to the presenter's
 * setNoticeSettings.
 */
package com.calsalia.workbench.adapter;

import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.workbench.R;
import com.calsalia.workbench.entity.WorkNoticeSettingEntity;
import com.calsalia.workbench.mvp.presenter.WorkNoticeManagerPresenter;

public class WorkNoticeManagerAdapter extends BaseQuickAdapter<WorkNoticeSettingEntity, BaseViewHolder> {
    private final WorkNoticeManagerPresenter workNoticeManagerPresenter;

    public WorkNoticeManagerAdapter(WorkNoticeManagerPresenter workNoticeManagerPresenter) {
        super(R.layout.item_notice_manager);
        this.workNoticeManagerPresenter = workNoticeManagerPresenter;
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkNoticeSettingEntity item) {
        if (item == null) {
            return;
        }
        TextView noticemanage_title = (TextView) helper.getView(R.id.lx_worknotice_manager_schedule_type);
        ToggleButton noticemanage_switch = (ToggleButton) helper.getView(R.id.lx_worknotice_manager_schedule_togglebtn);
        noticemanage_title.setText(item.getAppName());
        // Removing the listener before setChecked keeps the programmatic change on a recycled row
        // from firing the previous item's listener and sending that item's app key.
        noticemanage_switch.setOnCheckedChangeListener(null);
        // Only "1" checks the toggle; null or any other value leaves it off.
        noticemanage_switch.setChecked("1".equals(item.getIsNotice()));

        final String appKey = item.getAppKey();
        noticemanage_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (workNoticeManagerPresenter == null) {
                    return;
                }
                // Only the app key is sent to the presenter, not isChecked.
                workNoticeManagerPresenter.setNoticeSettings(appKey);
            }
        });
    }
}
