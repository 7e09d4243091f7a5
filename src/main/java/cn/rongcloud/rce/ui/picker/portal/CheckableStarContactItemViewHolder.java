/*
 * Shows one staff member as a checkable row, with the alias or else the name as title and an
 * avatar, dimmed when IAM.granted refuses the user. Both the whole row and the check icon forward
 * clicks to the listener. The listener receives the user id, isToCheck() and the row position; the
 * holder changes no selection state itself.
 */
package cn.rongcloud.rce.ui.picker.portal;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.IAM;
import cn.rongcloud.rce.ui.picker.OnCheckStaffItemListener;
import cn.rongcloud.rce.ui.picker.organization.CheckStatus;
import cn.rongcloud.rce.ui.picker.viewHolder.CheckableItemViewHolder;

import io.rong.imkit.widget.AsyncImageView;

public class CheckableStarContactItemViewHolder extends CheckableItemViewHolder<StaffInfo> implements View
        .OnClickListener {
    protected AsyncImageView portraitImageView;
    protected TextView titleTextView;
    /**
     * Kept from the last update so onClick can report which user the row shows.
     */
    private StaffInfo staffInfo;
    private OnCheckStaffItemListener checkStaffListener;


    public CheckableStarContactItemViewHolder(View itemView) {
        super(itemView);
        portraitImageView = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
        titleTextView = (TextView) itemView.findViewById(R.id.rce_title);
        checkStatusImageView.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    public void setCheckStaffListener(OnCheckStaffItemListener checkStaffListener) {
        this.checkStaffListener = checkStaffListener;

    }

    @Override
    public void update(StaffInfo staffInfo, CheckStatus checkStatus) {
        super.update(staffInfo, checkStatus);
        this.staffInfo = staffInfo;
        String portraitUrl = staffInfo.getPortraitUrl();
        // A non-empty alias wins over the name.
        if (TextUtils.isEmpty(staffInfo.getAlias())) {
            titleTextView.setText(staffInfo.getName());
        } else {
            titleTextView.setText(staffInfo.getAlias());
        }

        // Without a portrait URL the avatar is built from user id and name; the default portrait
        // drawable is passed in both cases.
        if (TextUtils.isEmpty(portraitUrl)) {
            portraitImageView.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable
                    .rce_default_portrait);
        } else {
            portraitImageView.setAvatar(portraitUrl, R.drawable.rce_default_portrait);
        }
        // Refused users are drawn at half opacity (image alpha 128 of 255, text alpha 0.5) and the
        // row stops taking clicks; the click listener set on the check icon in the constructor is
        // left in place.
        if(IAM.granted(staffInfo.getUserId(), staffInfo.isExecutive())) {
            portraitImageView.setImageAlpha(255);
            titleTextView.setAlpha(1.0F);
            itemView.setClickable(true);
        } else {
            portraitImageView.setImageAlpha(128);
            titleTextView.setAlpha(0.5F);
            itemView.setClickable(false);
        }

    }

    @Override
    public void onClick(View v) {
        if (checkStaffListener != null) {
            // getAdapterPosition() can be -1 (RecyclerView.NO_POSITION) while the row is being
            // removed; the onCheckStaff implementations in these files ignore the position.
            checkStaffListener.onCheckStaff(staffInfo.getUserId(), isToCheck(), getAdapterPosition());
        }
    }

}
