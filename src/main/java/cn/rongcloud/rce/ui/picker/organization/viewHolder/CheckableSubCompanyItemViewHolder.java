/*
 * Binds one sub-company row in the organization picker, showing its portrait, name and member
 * count. update keeps the bound item for later taps. The next-level text opens the sub-company
 * through its click listener, and the check icon reports a check change with the row position.
 * Unlike the department row, a tap on the row body is not handled.
 */
package cn.rongcloud.rce.ui.picker.organization.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.ui.contactx.common.OnSubCompanyItemClickListener;
import cn.rongcloud.rce.ui.picker.OnCheckSubCompanyItemListener;
import cn.rongcloud.rce.ui.picker.organization.CheckStatus;
import cn.rongcloud.rce.ui.picker.viewHolder.CheckableItemViewHolder;

import io.rong.imkit.widget.AsyncImageView;

public class CheckableSubCompanyItemViewHolder extends CheckableItemViewHolder<OrganizationMemberInfo> implements View.OnClickListener {

    protected AsyncImageView portrait;
    protected TextView name;
    protected TextView desc;
    private TextView nextLevel;
    private OrganizationMemberInfo organizationMemberInfo;
    /**
     * Receives check taps as onCheckSubCompany calls.
     */
    private OnCheckSubCompanyItemListener onCheckOrganizationMemberListener;
    private OnSubCompanyItemClickListener onSubCompanyItemClickListener;

    public CheckableSubCompanyItemViewHolder(View itemView) {
        super(itemView);
        portrait = (AsyncImageView) itemView.findViewById(R.id.company_portrait);
        name = (TextView) itemView.findViewById(R.id.company_name);
        desc = (TextView) itemView.findViewById(R.id.company_desc);
        // checkStatusImageView comes from the base holder, and onClick acts on it only when its id
        // is check_iv.
        checkStatusImageView.setOnClickListener(this);
        nextLevel = (TextView) itemView.findViewById(R.id.nextLevelTextView);
        nextLevel.setOnClickListener(this);
    }

    public void setOnCheckOrganizationMemberListener(OnCheckSubCompanyItemListener onCheckOrganizationMemberListener) {
        this.onCheckOrganizationMemberListener = onCheckOrganizationMemberListener;
    }

    public void setOnSubCompanyItemClickListener(OnSubCompanyItemClickListener onSubCompanyItemClickListener) {
        this.onSubCompanyItemClickListener = onSubCompanyItemClickListener;
    }

    @Override
    public void update(OrganizationMemberInfo organizationExtInfo, CheckStatus checkStatus) {
        super.update(organizationExtInfo, checkStatus);
        this.organizationMemberInfo = organizationExtInfo;

        // The portrait URL goes straight to setAvatar, with the organization icon as the default.
        portrait.setAvatar(organizationExtInfo.getPortraitUrl(), R.drawable.rce_ic_my_organize);

        name.setText(organizationExtInfo.getName());

        // Same rule as department rows: 0 or 1 use rce_member_count, so a count of 2 uses the
        // plural string.
        if (organizationExtInfo.getMemberCount() == 1 || organizationExtInfo.getMemberCount() == 0) {
            desc.setText(String.format(itemView.getContext().getString(R.string.rce_member_count), organizationExtInfo.getMemberCount()));
        } else {
            desc.setText(String.format(itemView.getContext().getString(R.string.rce_member_count_plural), organizationExtInfo.getMemberCount()));
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch does nothing while its listener is null; taps on any other view are ignored.
        if (v.getId() == R.id.nextLevelTextView) {
            if (onSubCompanyItemClickListener != null) {
                onSubCompanyItemClickListener.onSubCompanyItemClick(organizationMemberInfo.getId(), organizationMemberInfo.getName());
            }
        } else if (v.getId() == R.id.check_iv) {
            if (onCheckOrganizationMemberListener != null) {
                onCheckOrganizationMemberListener.onCheckSubCompany(organizationMemberInfo.getId(), isToCheck(), getAdapterPosition());
            }
        }
    }
}
