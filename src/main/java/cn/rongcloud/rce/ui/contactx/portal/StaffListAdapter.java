/*
 * Adapter for a flat list of staff rows, each shown by a StarContactItemViewHolder.
 * BaseStaffListAdapter holds the items, the fragment and the watermark flag, and this class only
 * creates and binds the holders. Row clicks go to the listener given to
 * setOnStaffItemClickListener.
 */
package cn.rongcloud.rce.ui.contactx.portal;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.contactx.common.OnStaffInfoUpdateListener;
import cn.rongcloud.rce.ui.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.rce.ui.contactx.portal.viewHolder.StarContactItemViewHolder;

public class StaffListAdapter extends BaseStaffListAdapter implements OnStaffInfoUpdateListener {

    private OnStaffItemClickListener onStaffItemClickListener;

    public StaffListAdapter(Fragment fragment) {
        super(fragment, false);
    }

    /**
     * The listener is read when each holder is created, so one set after rows exist does not reach
     * those rows.
     */
    public void setOnStaffItemClickListener(OnStaffItemClickListener onStaffItemClickListener) {
        this.onStaffItemClickListener = onStaffItemClickListener;
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseItemViewHolder holder;
        // The view type is a layout resource ID. Only the star staff item layout is supported, and
        // any other value throws.
        switch (viewType) {
            case R.layout.rce_contactx_contact_star_staff_item:
                View itemView = inflater.inflate(R.layout.rce_contactx_contact_star_staff_item, parent, false);
                holder = new StarContactItemViewHolder(itemView);
                ((StarContactItemViewHolder) holder).setClickListener(onStaffItemClickListener);
                break;
            default:
                throw new IllegalStateException("unknown view type");
        }
        // When the watermark is shown, each row gets a transparent hover selector as its
        // background.
        if (isShowWaterMark) {
            holder.itemView.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        // Binds the value wrapped by the item at this position.
        holder.update(items.get(position).getItemValue());
    }

    @Override
    public void onStaffAliasUpdate(String staffId, String alias) {

    }

    @Override
    public void onStaffPortraitUpdate(String staffId, String portraitUrl) {

    }

}
