/*
 * Binds staff search results that are already selected to rows of the shared selected-item layout,
 * each row showing a portrait, a name and a delete icon. It works like the group-member version
 * but reads SearchStaffInfo entries and reports their getId value. The owner supplies the list
 * with setData and a listener with setOnGroupMemberItemDeleteClick. The list is read directly for
 * the count, for binding and for clicks, so it must be set before layout and followed by
 * notifyDataSetChanged after any change.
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
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.ui.group.search.interfaces.OnGroupMemberItemDeleteClickListener;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

/**
 * 功能：已选中的成员列表（搜索结果）
 */
public class SelectedGroupMemberSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Holds SearchStaffInfo entries despite its name. It is null until setData is called, and
     * getItemCount calls size on it unchecked.
     */
    private List<SearchStaffInfo> mGroupMemberInfos;
    private GroupInfo groupInfo;
    private OnGroupMemberItemDeleteClickListener onGroupMemberItemDeleteClick;

    public SelectedGroupMemberSearchAdapter(Context context) {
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
        // The holder cast is sound because onCreateViewHolder is the only source of holders here.
        SearchStaffInfo searchStaffInfo = mGroupMemberInfos.get(position);
        contactViewHolder.update(searchStaffInfo);
    }

    public void setOnGroupMemberItemDeleteClick(OnGroupMemberItemDeleteClickListener onGroupMemberItemDeleteClick) {
        // Required before any delete tap, since the click handler invokes it without a null check.
        this.onGroupMemberItemDeleteClick = onGroupMemberItemDeleteClick;
    }

    @Override
    public int getItemCount() {
        return mGroupMemberInfos.size();
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void setData(List<SearchStaffInfo> groupMemberInfos) {
        // Keeps the caller's list by reference. Later changes to that list show only after
        // notifyDataSetChanged.
        this.mGroupMemberInfos = groupMemberInfos;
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

            // Set once per holder, so the click reads the holder's current adapter position
            // instead of a position captured at bind time.
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // NO_POSITION appears while a row is being removed or the data has changed
                    // before the next layout. Returning prevents a get(-1).
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    SearchStaffInfo searchStaffInfo = mGroupMemberInfos.get(position);
                    // Passes the staff id, not the whole entry, so the listener has to find the
                    // entry itself.
                    onGroupMemberItemDeleteClick.onGroupMemberItemDeleteClick(searchStaffInfo.getId());
                }
            });
        }

        public void update(SearchStaffInfo searchStaffInfo) {
            // Visibility is reset on each bind because recycled holders come back from other rows.
            titleTextView.setVisibility(View.VISIBLE);
            portraitImageView.setVisibility(View.VISIBLE);
            deleteImageView.setTag(searchStaffInfo);
            // 加载头像和name
            if (searchStaffInfo != null) {
                String portraitUrl = searchStaffInfo.getPortraitUrl();
                // Null and empty URLs both count as empty and fall back to the id-and-name avatar
                // with the default portrait. Any other string is parsed as a Uri and loaded.
                if (TextUtils.isEmpty(portraitUrl)) {
                    portraitImageView.setAvatar(searchStaffInfo.getId(), searchStaffInfo.getName(), R.drawable.rc_default_portrait);
                } else {
                    portraitImageView.setAvatar(Uri.parse(portraitUrl));
                }
                titleTextView.setText(searchStaffInfo.getName());
            }
        }
    }

}
