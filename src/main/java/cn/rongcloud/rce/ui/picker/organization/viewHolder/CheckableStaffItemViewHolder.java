/*
 * Binds one staff row in the picker and reports check taps. update sets the check state through
 * the base class and dims the row when its status is DISABLED. It also asks UserTask for the staff
 * record and fills in the name and portrait when the callback arrives on the UI thread. A tap on
 * the row or on its check icon reports the staff id, the state to request and the row position.
 */
package cn.rongcloud.rce.ui.picker.organization.viewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.BaseOrgMemberInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.picker.OnCheckStaffItemListener;
import cn.rongcloud.rce.ui.picker.organization.CheckStatus;
import cn.rongcloud.rce.ui.picker.viewHolder.CheckableItemViewHolder;

import io.rong.imkit.widget.AsyncImageView;

public class CheckableStaffItemViewHolder extends CheckableItemViewHolder<BaseOrgMemberInfo> implements View.OnClickListener {

    protected AsyncImageView portrait;
    protected TextView name;
    private OnCheckStaffItemListener onCheckStaffItemListener;
    /**
     * Item from the last bind; the async callback compares against it to spot rows that were
     * rebound.
     */
    private BaseOrgMemberInfo organizationMemberInfo;


    public CheckableStaffItemViewHolder(View itemView) {
        super(itemView);
        portrait = (AsyncImageView) itemView.findViewById(R.id.staff_portrait);
        name = (TextView) itemView.findViewById(R.id.staff_name);
        itemView.setOnClickListener(this);
        checkStatusImageView.setOnClickListener(this);
    }

    public void setOnCheckStaffItemListener(OnCheckStaffItemListener onCheckStaffItemListener) {
        this.onCheckStaffItemListener = onCheckStaffItemListener;
    }

    @Override
    public void update(final BaseOrgMemberInfo organizationMemberInfo, CheckStatus checkStatus) {
        super.update(organizationMemberInfo, checkStatus);
        this.organizationMemberInfo = organizationMemberInfo;

        UserTask.getInstance().getStaffInfo(organizationMemberInfo.getId(), new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                // A recycled holder can be bound to another member before the lookup returns. The
                // reference check drops that stale result so it cannot overwrite the newer row.
                if (CheckableStaffItemViewHolder.this.organizationMemberInfo != organizationMemberInfo) {
                    return;
                }
                String portraitUrl = staffInfo.getPortraitUrl();
                // A non-empty alias is shown instead of the real name.
                if (TextUtils.isEmpty(staffInfo.getAlias())) {
                    name.setText(staffInfo.getName());
                } else {
                    name.setText(staffInfo.getAlias());
                }
                // With no portrait URL, setAvatar is given the user id and name instead of a URL,
                // with the default portrait as fallback.
                if (TextUtils.isEmpty(portraitUrl)) {
                    portrait.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rce_default_portrait);
                } else {
                    portrait.setAvatar(portraitUrl, R.drawable.rce_default_portrait);
                }
            }
        });
        // Dimming is applied at once, without waiting for the lookup. An image alpha of 128 out of
        // 255 roughly matches the text alpha of 0.5.
        if (checkStatus == CheckStatus.DISABLED) {
            portrait.setImageAlpha(128);
            name.setAlpha(0.5f);
        } else {
            portrait.setImageAlpha(255);
            name.setAlpha(1f);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the row and the check icon land here, so either tap sends the same id, state and
        // position.
        if (onCheckStaffItemListener != null) {
            onCheckStaffItemListener.onCheckStaff(organizationMemberInfo.getId(), isToCheck(), getAdapterPosition());
        }
    }
}
