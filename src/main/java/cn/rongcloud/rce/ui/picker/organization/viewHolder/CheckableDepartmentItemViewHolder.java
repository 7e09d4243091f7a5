/*
 * Binds one department row in the organization picker: its name, a member count line and a check
 * icon. update stores the row's member info so later clicks can report its id. Tapping the row
 * body or the next-level text opens the department through the item click listener. Tapping the
 * check icon reports a check change along with the holder's adapter position. Either listener may
 * be left unset, and then its taps are ignored.
 */
package cn.rongcloud.rce.ui.picker.organization.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.ui.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.rce.ui.picker.OnCheckDepartItemListener;
import cn.rongcloud.rce.ui.picker.organization.CheckStatus;
import cn.rongcloud.rce.ui.picker.viewHolder.CheckableItemViewHolder;

import io.rong.imkit.widget.AsyncImageView;

public class CheckableDepartmentItemViewHolder extends CheckableItemViewHolder<OrganizationMemberInfo> implements View.OnClickListener {

    private AsyncImageView portrait;
    private TextView name;
    private TextView desc;
    private ImageView selectImageView;
    private TextView nextLevel;

    /**
     * Item from the last update call; onClick reads its id and name, so update must run before any
     * tap is handled.
     */
    private OrganizationMemberInfo organizationMemberInfo;
    private OnOrganizationItemClickListener onOrganizationItemClickListener;
    private OnCheckDepartItemListener onCheckDepartItemListener;

    public CheckableDepartmentItemViewHolder(View itemView) {
        super(itemView);

        portrait = (AsyncImageView) itemView.findViewById(R.id.depart_portrait);
        name = (TextView) itemView.findViewById(R.id.depart_name);
        desc = (TextView) itemView.findViewById(R.id.depart_desc);

        // The whole row container opens the department, just like the next-level text.
        itemView.findViewById(R.id.container).setOnClickListener(this);

        nextLevel = (TextView) itemView.findViewById(R.id.nextLevelTextView);
        nextLevel.setOnClickListener(this);

        selectImageView = (ImageView) itemView.findViewById(R.id.check_iv);
        selectImageView.setOnClickListener(this);
    }

    public void setOnCheckDepartItemListener(OnCheckDepartItemListener onCheckDepartItemListener) {
        this.onCheckDepartItemListener = onCheckDepartItemListener;
    }

    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener onOrganizationItemClickListener) {
        this.onOrganizationItemClickListener = onOrganizationItemClickListener;
    }

    @Override
    public void update(OrganizationMemberInfo organizationMemberInfo, CheckStatus checkStatus) {
        super.update(organizationMemberInfo, checkStatus);
        this.organizationMemberInfo = organizationMemberInfo;
        name.setText(organizationMemberInfo.getName());
        // Counts of 0 and 1 use the singular string and all others use the plural one. For
        // example, 1 formats rce_member_count with 1, and 5 formats rce_member_count_plural with
        // 5.
        if (organizationMemberInfo.getMemberCount() == 1 || organizationMemberInfo.getMemberCount() == 0) {
            desc.setText(String.format(itemView.getContext().getString(R.string.rce_member_count), organizationMemberInfo.getMemberCount()));
        } else {
            desc.setText(String.format(itemView.getContext().getString(R.string.rce_member_count_plural), organizationMemberInfo.getMemberCount()));
        }
    }

    @Override
    public void onClick(View v) {
        // Both navigation targets send the same id and name, so the two taps behave the same.
        if (v.getId() == R.id.nextLevelTextView) {
            if (onOrganizationItemClickListener != null) {
                onOrganizationItemClickListener.onDepartItemClick(organizationMemberInfo.getId(), organizationMemberInfo.getName());
            }
        } else if (v.getId() == R.id.container) {
            if (onOrganizationItemClickListener != null) {
                onOrganizationItemClickListener.onDepartItemClick(organizationMemberInfo.getId(), organizationMemberInfo.getName());
            }
        } else if (v.getId() == R.id.check_iv) {
            if (onCheckDepartItemListener != null) {
                // isToCheck comes from the base holder and gives the state to request.
                // getAdapterPosition gives the row's current position in the adapter.
                onCheckDepartItemListener.onCheckDepart(organizationMemberInfo.getId(), isToCheck(), getAdapterPosition());
            }
        }
    }
}
