/*
 * Row for a department entry that shows the display name, an optional icon and two dividers whose
 * visibility depends on where the row sits. A click reports the department's ID and name.
 */
package cn.rongcloud.rce.ui.contactx.portal.viewHolder;

import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.rce.ui.contactx.portal.ContactDepartItemInfo;

public class OrganizationItemViewHolder extends ContactBaseItemViewHolder<ContactDepartItemInfo> {
    private ContactDepartItemInfo info;
    private View divider;
    private View sectionDivider;

    private OnOrganizationItemClickListener onOrganizationItemClickListener;

    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener onOrganizationItemClickListener) {
        this.onOrganizationItemClickListener = onOrganizationItemClickListener;
    }

    private boolean enablePicker;

    public OrganizationItemViewHolder(View itemView) {
        super(itemView);
        divider = itemView.findViewById(R.id.rce_divider);
        sectionDivider = itemView.findViewById(R.id.divider);
    }

    @Override
    public void update(ContactDepartItemInfo info) {
        // Only the three-argument update is supported; this one throws, so a caller without
        // divider information fails at once.
        throw new IllegalStateException("pls call the other one");
    }

    public void update(ContactDepartItemInfo info, boolean needHeaderDivider, boolean isSectionTitle) {
        this.info = info;
        titleTextView.setText(this.info.getDisplayName());
        // There are three cases. Without a header divider, the inner divider shows and the section
        // divider is hidden. With a header divider on a section title, both are hidden. With a
        // header divider on any other row, the inner divider is hidden and the section divider
        // shows.
        divider.setVisibility(needHeaderDivider ? View.GONE : View.VISIBLE);
        if (needHeaderDivider && isSectionTitle) {
            sectionDivider.setVisibility(View.GONE);
        } else {
            sectionDivider.setVisibility(needHeaderDivider ? View.VISIBLE : View.GONE);
        }

        // An image ID of zero means no icon, and the portrait is left unchanged.
        if (info.getShowImgId()!=0){
            portraitImageView.setAvatar(null,info.getShowImgId());
        }
    }

    @Override
    public void onClick(View view) {
        if (onOrganizationItemClickListener != null) {
            // Uses the info stored by the last update, so the row must be bound before it is
            // clicked.
            onOrganizationItemClickListener.onDepartItemClick(info.getId(), info.getDisplayName());
        }
    }
}
