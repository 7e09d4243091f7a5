/*
 * Shows one department row in the organization list, with its name and member count fetched from
 * OrganizationTask by the bound item's id, and reports taps with the department's id and name.
 * update() starts the lookup and stamps it with a fresh token object. The callback writes to the
 * views only if that token is still the holder's current one, so a late reply for an earlier
 * binding cannot overwrite a recycled row. The department field is cleared on every bind and set
 * only by the matching reply, and onClick needs it, which ties clicks to a finished lookup.
 */
package cn.rongcloud.rce.ui.contactx.organization.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.BaseOrgMemberInfo;
import cn.rongcloud.rce.lib.model.DepartmentInfo;
import cn.rongcloud.rce.ui.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;

import io.rong.imkit.widget.AsyncImageView;

public class DepartmentItemViewHolder extends BaseItemViewHolder<BaseOrgMemberInfo> implements View.OnClickListener {
    protected AsyncImageView portrait;
    protected TextView name;
    protected TextView desc;
    private DepartmentInfo department;
    /**
     * Identity of the most recent update() call, compared by reference in the lookup callback;
     * each bind replaces it, so every earlier callback sees a mismatch and returns.
     */
    private Object bindToken;
    private OnOrganizationItemClickListener onOrganizationItemClickListener;

    public DepartmentItemViewHolder(View itemView) {
        super(itemView);
        portrait = (AsyncImageView) itemView.findViewById(R.id.depart_portrait);
        name = (TextView) itemView.findViewById(R.id.depart_name);
        desc = (TextView) itemView.findViewById(R.id.depart_desc);
        itemView.setOnClickListener(this);
    }

    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener onOrganizationItemClickListener) {
        this.onOrganizationItemClickListener = onOrganizationItemClickListener;
    }

    @Override
    public void update(BaseOrgMemberInfo data) {
        // The text is not cleared before the lookup, so a recycled row shows its previous text until
        // the callback fills it in.
        final Object token = new Object();
        // Must be set before the request starts, because a reply for the new binding can only be
        // accepted once bindToken equals its token.
        bindToken = token;
        // Cleared so a tap while the new lookup is pending is ignored instead of opening the
        // department from the previous binding.
        department = null;
        OrganizationTask.getInstance().getDepartmentInfo(data.getId(), new SimpleResultCallback<DepartmentInfo>() {
            @Override
            public void onSuccessOnUiThread(DepartmentInfo departmentInfo) {
                if (token != bindToken) {
                    return;
                }
                department = departmentInfo;
                name.setText(departmentInfo.getName());
                // Counts of 0 and 1 use the singular string and anything else the plural one, so 1
                // gives rce_member_count and 5 gives rce_member_count_plural. The count is the
                // only format argument.
                if(departmentInfo.getMemberCount() == 0 || departmentInfo.getMemberCount() == 1) {
                    desc.setText(String.format(itemView.getContext().getString(R.string.rce_member_count), departmentInfo.getMemberCount()));
                } else {
                    desc.setText(String.format(itemView.getContext().getString(R.string.rce_member_count_plural), departmentInfo.getMemberCount()));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both a listener and a completed lookup for the current binding are required; otherwise
        // the tap does nothing.
        if (onOrganizationItemClickListener != null && department != null) {
            onOrganizationItemClickListener.onDepartItemClick(department.getId(), department.getName());
        }
    }
}
