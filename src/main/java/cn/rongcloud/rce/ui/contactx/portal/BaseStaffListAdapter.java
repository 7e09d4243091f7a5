/*
 * Base adapter for a flat list of staff rows. Each staff member is wrapped with the checkable or
 * the plain star-staff layout, depending on whether picking is enabled, and the row's view type
 * comes from the wrapper. Subclasses create and bind the view holders.
 */
package cn.rongcloud.rce.ui.contactx.portal;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.ItemWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseStaffListAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {
    protected Fragment fragment;
    protected List<ItemWrapper> items = new ArrayList<>();
    private boolean enablePick;
    protected boolean isShowWaterMark;///是否显示水印

    public BaseStaffListAdapter(Fragment fragment, boolean enablePick) {
        this.fragment = fragment;
        this.enablePick = enablePick;
        // Read once at construction; later flag changes do not affect this adapter.
        isShowWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);///是否显示水印
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    /**
     * Appends without clearing or notifying: a second call adds duplicate rows, a null list adds
     * nothing, and the caller must call notifyDataSetChanged.
     */
    public void setStaffList(List<StaffInfo> staff) {
        if (staff != null) {
            for (StaffInfo staffInfo : staff) {

                ItemWrapper<StaffInfo> starStaffWrapper;
                if (enablePick) {
                    starStaffWrapper = new ItemWrapper<StaffInfo>(R.layout.rce_contactx_contact_check_star_staff_item, staffInfo);
                } else {
                    starStaffWrapper = new ItemWrapper<StaffInfo>(R.layout.rce_contactx_contact_star_staff_item, staffInfo);
                }
                items.add(starStaffWrapper);
            }
        }
    }

    @Override
    public abstract void onBindViewHolder(BaseItemViewHolder holder, int position);

    @Override
    public abstract BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
}
