/*
 * Fixed entry row for friends that shows a badge with the count of unread friend requests and
 * reports clicks to its listener.
 */
package cn.rongcloud.rce.ui.contactx.portal.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.ui.contactx.portal.OnMyFriendItemClickListener;

public class MyFriendItemViewHolder extends ContactBaseItemViewHolder<Object> {
    private TextView remindText;

    private OnMyFriendItemClickListener onMyFriendItemClickListener;

    public void setOnMyFriendItemClickListener(OnMyFriendItemClickListener onMyFriendItemClickListener) {
        this.onMyFriendItemClickListener = onMyFriendItemClickListener;
    }

    public MyFriendItemViewHolder(View itemView) {
        super(itemView);
        remindText = itemView.findViewById(R.id.tv_friend_request_remind);
    }

    @Override
    public void onClick(View v) {
        if (onMyFriendItemClickListener != null) {
            onMyFriendItemClickListener.onMyFriendItemClick();
        }
    }

    @Override
    public void update(Object item) {
        int unreadCount = FriendTask.getInstance().getFriendRequestUnreadCount();
        // A count of zero or less hides the badge; a count of 3 shows "3".
        if (unreadCount > 0) {
            remindText.setVisibility(View.VISIBLE);
            remindText.setText(String.valueOf(unreadCount));
        } else {
            remindText.setVisibility(View.GONE);
        }
    }
}
