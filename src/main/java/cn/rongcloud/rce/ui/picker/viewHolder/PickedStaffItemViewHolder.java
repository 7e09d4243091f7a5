/*
 * Binds one already-picked staff member to a row showing the portrait, the name and the department
 * path. The row has a delete icon that reports the member's user id to the adapter's listener.
 * update stores the bound StaffInfo in a field. The delete listener is set once in the constructor
 * and reads that field at click time.
 */
package cn.rongcloud.rce.ui.picker.viewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.rce.ui.picker.organization.PickedStaffListAdapter;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

/**
 * 已选人员ViewHolder：头像、姓名、部门路径和移除按钮
 */
public class PickedStaffItemViewHolder extends BaseItemViewHolder<StaffInfo> {

    protected AsyncImageView portrait;
    private TextView nameTextView;
    private TextView detailTextView;
    private StaffInfo staffInfo;

    public PickedStaffItemViewHolder(View itemView, final PickedStaffListAdapter.OnRemoveStaffButtonClickListener listener) {
        super(itemView);
        portrait = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
        nameTextView = (TextView) itemView.findViewById(R.id.rce_title);
        detailTextView = (TextView) itemView.findViewById(R.id.rce_detail);
        ImageView deleteImageView = (ImageView) itemView.findViewById(R.id.rce_delete);
        // The row bound last is removed.
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With these checks, a tap on a row not yet bound, or on a row built without a
                // listener, does nothing.
                if (listener != null && staffInfo != null) {
                    listener.onRemoveStaffButtonClick(staffInfo.getUserId());
                }
            }
        });
    }

    @Override
    public void update(StaffInfo staffInfo) {
        this.staffInfo = staffInfo;
        // Without a portrait URL, the form of setAvatar that takes the user id and name is used
        // instead. Both forms get rc_default_portrait as the default image.
        if (TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
            portrait.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rc_default_portrait);
        } else {
            portrait.setAvatar(staffInfo.getPortraitUrl(), R.drawable.rc_default_portrait);
        }
        nameTextView.setText(staffInfo.getName());

        // The department path, e.g. "Sales > East", or else the department name.
        String detail = staffInfo.getDepartmentName();
        if (!TextUtils.isEmpty(staffInfo.getDepartPath())) {
            List<OrganizationPathInfo> pathInfos = OrganizationTask.getInstance().decodePathInfo(staffInfo.getDepartPath(), true);
            StringBuilder path = new StringBuilder();
            // The separator goes only before the second and later names, so the entries A, B, C
            // give "A > B > C" with no leading or trailing arrow.
            for (OrganizationPathInfo pathInfo : pathInfos) {
                if (path.length() > 0) {
                    path.append(" > ");
                }
                path.append(pathInfo.getName());
            }
            // If the decoded path is empty, detail stays as the department name.
            if (path.length() > 0) {
                detail = path.toString();
            }
        }
        // The detail line is hidden when neither a path nor a department name is available, and it
        // is shown again when the row is reused for a member who has one.
        if (TextUtils.isEmpty(detail)) {
            detailTextView.setVisibility(View.GONE);
        } else {
            detailTextView.setVisibility(View.VISIBLE);
            detailTextView.setText(detail);
        }
    }
}
