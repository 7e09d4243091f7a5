package cn.rongcloud.rce.ui.picker.viewHolder;

import android.view.View;
import android.widget.ImageView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.rce.ui.picker.organization.CheckStatus;

/**
 * Picker row with a check icon (R.id.check_iv). update(data, status) shows the status on the icon
 * and keeps it, so a click can ask isToCheck for the state the row should turn into.
 */
public abstract class CheckableItemViewHolder<T> extends BaseItemViewHolder<T> {

    protected ImageView checkStatusImageView;
    private CheckStatus checkStatus = CheckStatus.UN_CHECKED;

    public CheckableItemViewHolder(View itemView) {
        super(itemView);
        checkStatusImageView = (ImageView) itemView.findViewById(R.id.check_iv);
    }

    @Override
    public void update(T data) {
        update(data, CheckStatus.UN_CHECKED);
    }

    public void update(T data, CheckStatus checkStatus) {
        this.checkStatus = checkStatus;
        // Rows are recycled and DISABLED lowers the alpha, so it is reset first.
        checkStatusImageView.setImageAlpha(255);
        switch (checkStatus) {
            case CHECKED:
                checkStatusImageView.setImageResource(R.drawable.rce_ic_checkbox_full);
                break;
            case PART_CHECKED:
                checkStatusImageView.setImageResource(R.drawable.rce_ic_checkbox_part);
                break;
            case UN_CHECKABLE:
                checkStatusImageView.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
                break;
            case PART_UNCHECKABLE:
                checkStatusImageView.setImageResource(R.drawable.rce_ic_checkbox_part_gray);
                break;
            case DISABLED:
                checkStatusImageView.setImageResource(R.drawable.rce_ic_checkbox_none);
                checkStatusImageView.setImageAlpha(128);
                break;
            default:
                checkStatusImageView.setImageResource(R.drawable.rce_ic_checkbox_none);
                break;
        }
    }

    /**
     * A click on an unchecked or partly checked row checks it; on any other row it unchecks.
     */
    protected boolean isToCheck() {
        return checkStatus == CheckStatus.UN_CHECKED || checkStatus == CheckStatus.PART_CHECKED
                || checkStatus == CheckStatus.PART_UNCHECKABLE;
    }
}
