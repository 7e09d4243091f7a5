/*
 * A staff row for search results that adds a right-hand icon for opening the member's contact
 * detail. update tags that icon with the member id, and onClick reads the tag back. All other taps
 * fall through to the parent's check handling.
 */
package cn.rongcloud.rce.ui.picker.organization.viewHolder;

import android.view.View;
import android.widget.ImageView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.BaseOrgMemberInfo;
import cn.rongcloud.rce.ui.contactx.portal.JumpRContactDetailUtils;
import cn.rongcloud.rce.ui.picker.organization.CheckStatus;

public class SearchCheckStaffItemViewHolder extends CheckableStaffItemViewHolder {

    private ImageView rightIcon;

    public SearchCheckStaffItemViewHolder(View itemView) {
        super(itemView);

        rightIcon = (ImageView) itemView.findViewById(R.id.rce_right_icon);
        rightIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Only the right icon is given a tag in update, so staffId is meaningful only in the
        // branch that opens the detail.
        String staffId = (String) v.getTag();
        if (v.getId() == R.id.rce_right_icon) {
            JumpRContactDetailUtils.JumpRContactDetail(staffId);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void update(BaseOrgMemberInfo organizationMemberInfo, CheckStatus checkStatus) {
        super.update(organizationMemberInfo, checkStatus);

        // The tag is reset on every bind, so a recycled row opens the member it currently shows.
        rightIcon.setTag(organizationMemberInfo.getId());
    }
}
