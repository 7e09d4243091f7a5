/*
 * Shows one staff row, with a display name and portrait loaded through UserTask for the bound
 * item's id, and reports taps with that id. update() stores the id at once and captures it for the
 * callback. A reply is applied only while the holder is still bound to the same id, so replies for
 * a row's earlier item are dropped. Because the id is stored before the lookup, taps work right
 * after binding, even before the details arrive.
 */
package cn.rongcloud.rce.ui.contactx.organization.viewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.BaseOrgMemberInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;

import io.rong.imkit.widget.AsyncImageView;

public class StaffItemViewHolder extends BaseItemViewHolder<BaseOrgMemberInfo> implements View.OnClickListener {
    protected AsyncImageView portrait;
    protected TextView name;
    /**
     * Id of the currently bound item, written synchronously in update(); the callback compares
     * against it and onClick passes it on.
     */
    private String staffId;
    private OnStaffItemClickListener onStaffItemClickListener;

    public StaffItemViewHolder(View itemView) {
        super(itemView);
        portrait = (AsyncImageView) itemView.findViewById(R.id.staff_portrait);
        name = (TextView) itemView.findViewById(R.id.staff_name);
        itemView.setOnClickListener(this);
    }

    public void setOnStaffItemClickListener(OnStaffItemClickListener onStaffItemClickListener) {
        this.onStaffItemClickListener = onStaffItemClickListener;
    }

    @Override
    public void update(BaseOrgMemberInfo data) {
        // Captured locally so the callback can compare the id it asked for with the holder's id
        // when the reply arrives.
        final String requestedId = data.getId();
        staffId = requestedId;
        UserTask.getInstance().getStaffInfo(staffId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                // TextUtils.equals treats two nulls as equal. If the row was rebound to another id
                // in the meantime, the reply is discarded. A rebind to the same id lets the
                // earlier reply through.
                if (!TextUtils.equals(requestedId, staffId)) {
                    return;
                }
                String portraitUrl = staffInfo.getPortraitUrl();
                // A non-empty alias takes precedence over the name; a null or empty alias falls
                // back to the name.
                if (TextUtils.isEmpty(staffInfo.getAlias())) {
                    name.setText(staffInfo.getName());
                } else {
                    name.setText(staffInfo.getAlias());
                }
                // Without a portrait URL, an avatar is built from the user id and name. Otherwise
                // the URL is loaded. rce_default_portrait is the fallback in both cases.
                if (TextUtils.isEmpty(portraitUrl)) {
                    portrait.setAvatar(staffInfo.getUserId(),staffInfo.getName(), R.drawable.rce_default_portrait);
                } else {
                    portrait.setAvatar(portraitUrl, R.drawable.rce_default_portrait);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ignored while no listener is set or the bound id is null or empty.
        if (onStaffItemClickListener != null && !TextUtils.isEmpty(staffId)) {
            onStaffItemClickListener.onStaffItemClick(staffId);
        }
    }
}
