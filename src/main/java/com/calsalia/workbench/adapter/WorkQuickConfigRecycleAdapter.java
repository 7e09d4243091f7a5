/*
 * Shows quick-config tabs from item_workquick_config, each with a name and an icon loaded with a
 * default drawable. Taps on a tab's layout are reported as child clicks.
 */
package com.calsalia.workbench.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.modulebase.utils.GlideImageUtil;
import com.calsalia.workbench.R;
import com.calsalia.workbench.entity.WorkQuickConfigEntity;

/**
 * 工作台Config适配器
 */

public class WorkQuickConfigRecycleAdapter extends BaseQuickAdapter<WorkQuickConfigEntity, BaseViewHolder> {

    public WorkQuickConfigRecycleAdapter() {
        super(R.layout.item_workquick_config);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkQuickConfigEntity item) {
        // Null items are skipped entirely; items with no icon show the default icon.
        if (item == null) {
            return;
        }
        helper.setText(R.id.lx_workquick_tab_name, item.getName());
        ImageView imageView = helper.getView(R.id.lx_workquick_tab_icon);
        GlideImageUtil.getInstance().loadImage(imageView.getContext(), item.getIcon(), imageView, R.drawable.workquick_config_default);
        // Registers the tab layout for BaseQuickAdapter's child-click handling, so taps reach the
        // OnItemChildClickListener the owner sets instead of a listener here.
        helper.addOnClickListener(R.id.lx_workquick_tab_layout);
    }
}
