/*
 * Binds a list of group members to rows of the shared selected-item layout, each row showing a
 * portrait, the member's name and a delete icon. The owner hands in the list with setData and sets
 * a delete listener. The adapter reads that list directly for the item count, for binding and for
 * click handling, so it must be set before the RecyclerView lays out, and the owner must call
 * notifyDataSetChanged after changing it. Tapping the delete icon reports that row's member id to
 * the listener; the adapter removes nothing itself.
 */
package cn.rongcloud.rce.ui.group.search.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.ui.group.search.interfaces.OnGroupMemberItemDeleteClickListener;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

/**
 * 功能：已选中的群成员列表
 */
public class SelectedGroupMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference from setData, not copied. It stays null until setData is called, and
     * getItemCount reads it without a check.
     */
    private List<GroupMemberInfo> mGroupMemberInfos;
    private GroupInfo groupInfo;
    private OnGroupMemberItemDeleteClickListener onGroupMemberItemDeleteClick;

    public SelectedGroupMemberAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.rce_search_group_selected_item, parent, false);
        return new SelectedContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectedContactViewHolder contactViewHolder = (SelectedContactViewHolder) holder;
        // The cast holds because onCreateViewHolder is the only place this adapter creates
        // holders.
        GroupMemberInfo groupMemberInfo = mGroupMemberInfos.get(position);
        contactViewHolder.update(groupMemberInfo);
    }

    @Override
    public int getItemCount() {
        return mGroupMemberInfos.size();
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void setData(List<GroupMemberInfo> groupMemberInfos) {
        // Only swaps the reference. The caller still has to call notifyDataSetChanged for the
        // RecyclerView to redraw.
        this.mGroupMemberInfos = groupMemberInfos;
    }

    /**
     * 设置删除监听回调
     *
     * @param onGroupMemberItemDeleteClick
     */
    public void setOnGroupMemberItemDeleteClickListener(OnGroupMemberItemDeleteClickListener onGroupMemberItemDeleteClick) {
        // Must be set before any delete tap, since the click handler calls it without a null
        // check.
        this.onGroupMemberItemDeleteClick = onGroupMemberItemDeleteClick;
    }

    private class SelectedContactViewHolder extends RecyclerView.ViewHolder {
        private AsyncImageView portraitImageView;
        private TextView titleTextView;
        private TextView detailTextView;
        private ImageView deleteImageView;

        public SelectedContactViewHolder(View view) {
            super(view);
            portraitImageView = view.findViewById(R.id.rce_portrait);
            titleTextView = view.findViewById(R.id.rce_title);
            detailTextView = view.findViewById(R.id.rce_detail);
            deleteImageView = view.findViewById(R.id.rce_delete);

            // The listener is attached once per holder, not on each bind, so the row's position is
            // looked up when the click happens rather than captured during binding.
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the row is being removed or the data changed before the
                    // next layout. Returning here avoids indexing the list with -1.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    GroupMemberInfo groupMemberInfo = mGroupMemberInfos.get(position);
                    onGroupMemberItemDeleteClick.onGroupMemberItemDeleteClick(groupMemberInfo.getMemberId());
                }
            });
        }

        public void update(GroupMemberInfo groupMemberInfo) {
            // Both views are made visible on every bind, because holders are reused across rows.
            titleTextView.setVisibility(View.VISIBLE);
            portraitImageView.setVisibility(View.VISIBLE);
            // The tag carries the bound member, even when that member is null.
            deleteImageView.setTag(groupMemberInfo);
            // 加载头像和name
            if (groupMemberInfo != null) {
                // Reached only for a non-null member. A null entry skips all of this and leaves
                // the portrait and title from the row this holder last displayed.
                String portraitUrl = groupMemberInfo.getPortraitUrl();
                // TextUtils.isEmpty is true for both null and empty strings. Either one falls back
                // to an avatar built from the member id, the name and the default portrait.
                if (TextUtils.isEmpty(portraitUrl)) {
                    portraitImageView.setAvatar(groupMemberInfo.getMemberId(), groupMemberInfo.getName(), R.drawable.rc_default_portrait);
                } else {
                    portraitImageView.setAvatar(Uri.parse(portraitUrl));
                }
                titleTextView.setText(groupMemberInfo.getName());
            }
        }
    }

}
