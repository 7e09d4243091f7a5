/*
 * Row for one staff member that shows the alias if one is set, or otherwise the name, plus a
 * portrait that falls back to a file-robot icon or a default avatar. Clicks and long clicks report
 * the staff member's user ID to separate listeners. The two-argument update also hides the bottom
 * divider on the last row.
 */
package cn.rongcloud.rce.ui.contactx.portal.viewHolder;

import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.rce.ui.contactx.portal.OnStarContactItemLongClickListener;

public class StarContactItemViewHolder extends ContactBaseItemViewHolder<StaffInfo> implements View.OnLongClickListener {
    private StaffInfo staffInfo;
    private OnStaffItemClickListener clickListener;
    private String fileRobotId;
    private View mDividerView;
    private OnStarContactItemLongClickListener onStarContactItemLongClickListener;

    public StarContactItemViewHolder(View itemView) {
        super(itemView);
        itemView.setOnLongClickListener(this);
        // Read once when the holder is built, so a robot ID that changes later is not seen by
        // existing rows.
        fileRobotId = FeatureConfigManager.getInstance().getFileTransferRobotId();
        mDividerView=itemView.findViewById(R.id.rce_divider);
    }

    public void setClickListener(OnStaffItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnStarContactItemLongClickListener(OnStarContactItemLongClickListener onStarContactItemLongClickListener) {
        this.onStarContactItemLongClickListener = onStarContactItemLongClickListener;
    }

    @Override
    public void update(StaffInfo item) {
        this.staffInfo = item;
        String url = staffInfo.getPortraitUrl();
        // A non-empty alias wins over the name; for example, alias X with name Y shows X.
        if (TextUtils.isEmpty(item.getAlias())) {
            titleTextView.setText(item.getName());
        } else {
            titleTextView.setText(item.getAlias());
        }

        // Without a portrait URL, the configured file-transfer robot gets its own icon, and anyone
        // else gets an avatar built from user ID and name with a default fallback. With a URL, the
        // image is loaded from that URL.
        if (TextUtils.isEmpty(url)) {
            if (fileRobotId != null && fileRobotId.equals(item.getUserId())) {
                portraitImageView.setAvatar(null, R.drawable.common_file_robot);
            } else {
                portraitImageView.setAvatar(item.getUserId(), item.getName(), R.drawable.rce_default_portrait);
            }
        } else {
            portraitImageView.setAvatar(url, R.drawable.rce_default_portrait);
        }
    }

    /**
     * Same binding as update(item) plus divider control, for lists in which the last row should
     * have no bottom divider.
     */
    public void update(StaffInfo item, boolean isLast) {
        this.staffInfo = item;
        String url = staffInfo.getPortraitUrl();
        if (TextUtils.isEmpty(item.getAlias())) {
            titleTextView.setText(item.getName());
        } else {
            titleTextView.setText(item.getAlias());
        }

        if (TextUtils.isEmpty(url)) {
            if (fileRobotId != null && fileRobotId.equals(item.getUserId())) {
                portraitImageView.setAvatar(url, R.drawable.common_file_robot);
            } else {
                portraitImageView.setAvatar(item.getUserId(), item.getName(), R.drawable.rce_default_portrait);
            }
        } else {
            portraitImageView.setAvatar(url, R.drawable.rce_default_portrait);
        }

        if (isLast){
            mDividerView.setVisibility(View.GONE);
        }else {
            mDividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            // Uses the staff info from the last update, so the row must have been bound first.
            clickListener.onStaffItemClick(staffInfo.getUserId());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (onStarContactItemLongClickListener!=null){
            onStarContactItemLongClickListener.onStarContactLongClick(staffInfo.getUserId());
        }

        // Returning true consumes the long click, even when no listener is set.
        return true;
    }
}
