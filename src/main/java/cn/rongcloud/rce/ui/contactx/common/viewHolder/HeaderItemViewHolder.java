/*
 * A header row holder that caches the rce_title TextView when it is built and shows the given
 * string as the title on each update.
 */
package cn.rongcloud.rce.ui.contactx.common.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;

public class HeaderItemViewHolder extends BaseItemViewHolder<String> {

    private String headerName = "";


    private TextView headerView;

    public HeaderItemViewHolder(View itemView) {
        super(itemView);
        headerView = (TextView) itemView.findViewById(R.id.rce_title);
    }

    @Override
    public void update(String data) {
        headerView.setText(data);
    }
}
