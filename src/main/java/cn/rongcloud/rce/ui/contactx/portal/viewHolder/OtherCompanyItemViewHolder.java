/*
 * Entry row with a plain text title that reports a click, carrying no data, to its listener.
 */
package cn.rongcloud.rce.ui.contactx.portal.viewHolder;

import android.view.View;

import cn.rongcloud.rce.ui.contactx.portal.OnOtherCompanyItemClickListener;

public class OtherCompanyItemViewHolder extends ContactBaseItemViewHolder<String> {

    private OnOtherCompanyItemClickListener onOtherCompanyItemClickListener;

    public void setOnOtherCompanyItemClickListener(OnOtherCompanyItemClickListener onOtherCompanyItemClickListener) {
        this.onOtherCompanyItemClickListener = onOtherCompanyItemClickListener;
    }

    public OtherCompanyItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View view) {
        if (onOtherCompanyItemClickListener != null) {
            onOtherCompanyItemClickListener.onOtherCompanyItemClick();
        }
    }
    @Override
    public void update(String title) {
        // The bound value is the title text itself.
        titleTextView.setText(title);
    }
}
