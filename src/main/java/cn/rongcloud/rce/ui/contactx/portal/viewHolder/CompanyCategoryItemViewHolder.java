/*
 * Row for a company heading in an expandable list. It shows the company name with a fixed contact
 * icon, tracks expansion through its parent class, and on click asks the listener to flip the
 * expansion for this company.
 */
package cn.rongcloud.rce.ui.contactx.portal.viewHolder;

import android.view.View;
import android.widget.ImageView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.ui.contactx.common.OnCompanyCategoryItemClickListener;

public class CompanyCategoryItemViewHolder extends ContactExpandableItemViewHolder<CompanyInfo> {
    private CompanyInfo companyInfo;
    private OnCompanyCategoryItemClickListener onCompanyCategoryItemClickListener;
    /**
     * In pick mode the right arrow is hidden on every update.
     */
    private boolean enablePicker;
    private ImageView mImageView;

    public void setOnCompanyCategoryItemClickListener(OnCompanyCategoryItemClickListener onCompanyCategoryItemClickListener) {
        this.onCompanyCategoryItemClickListener = onCompanyCategoryItemClickListener;
    }

    public CompanyCategoryItemViewHolder(View itemView, boolean enableExpand,boolean enablePicker) {
        super(itemView, enableExpand);
        this.enablePicker= enablePicker;
        // Looks up the same arrow view that the parent stores as indicator.
        mImageView=  itemView.findViewById(R.id.img_right_arrow);
    }

    @Override
    public void update(CompanyInfo item, boolean isExpanded) {
        // The parent runs first, so isExpanded and the arrow icon are current before the rest of
        // the row is refreshed.
        super.update(item, isExpanded);
        this.companyInfo = item;
        titleTextView.setText(item.getName());
        String url = item.getPortraitUrl();
        // The avatar always uses the fixed contact icon, whatever portrait URL the company has.
        portraitImageView.setAvatar("", R.mipmap.lx_contact);
        if (enablePicker){
            mImageView.setVisibility(View.GONE);
        }else {
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (onCompanyCategoryItemClickListener != null) {
            // Sends the opposite of the current state; for example, a collapsed row asks for true.
            // The holder itself changes only when the adapter rebinds it.
            onCompanyCategoryItemClickListener.onCompanyCategoryItemClick(companyInfo.getId(), !isExpanded);
        }
    }
}
