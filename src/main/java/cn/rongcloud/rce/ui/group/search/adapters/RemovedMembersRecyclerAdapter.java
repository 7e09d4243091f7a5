package cn.rongcloud.rce.ui.group.search.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.ui.group.search.interfaces.GroupMemberInfoProvider;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 已删除成员头像列表适配器
 */
public class RemovedMembersRecyclerAdapter extends RecyclerView.Adapter<RemovedMembersRecyclerAdapter.ViewHolder> {

    /**
     * Starting with an empty list lets getItemCount work before setData is called.
     */
    private List<String> groupMemberIdList = new ArrayList<>();

    private GroupMemberInfoProvider groupMemberInfoProvider;
    private RemoveRecycleItemClickListener removeRecycleItemClickListener;

    public RemovedMembersRecyclerAdapter(GroupMemberInfoProvider groupMemberInfoProvider, RemoveRecycleItemClickListener itemClickListener) {
        this.groupMemberInfoProvider = groupMemberInfoProvider;
        removeRecycleItemClickListener = itemClickListener;
    }

    @Override
    public RemovedMembersRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item is inflated without a parent, so the RecyclerView applies its own default
        // layout params to it.
        View view = View.inflate(parent.getContext(), R.layout.rce_group_member_portrait_list_item, null);
        RemovedMembersRecyclerAdapter.ViewHolder viewHolder = new RemovedMembersRecyclerAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RemovedMembersRecyclerAdapter.ViewHolder holder, int position) {
        String userId = groupMemberIdList.get(position);
        // The result is used without a null check, so every id in the list needs a matching
        // member.
        GroupMemberInfo groupMemberInfo = groupMemberInfoProvider.getGroupMemberInfo(userId);
        String memberPortrait = groupMemberInfo.getPortraitUrl();
        if (TextUtils.isEmpty(memberPortrait)) {
            holder.portraitImageView.setAvatar(groupMemberInfo.getMemberId(), groupMemberInfo.getName(), R.drawable.rce_default_portrait);
            return;
        }
        // The "http" prefix also covers "https"; a value with neither prefix is treated as
        // unusable and replaced by a generated avatar.
        if (memberPortrait.startsWith("file://") || memberPortrait.startsWith("http")) {
            holder.portraitImageView.setAvatar(memberPortrait, R.drawable.rc_default_portrait);
        } else {
            holder.portraitImageView.setAvatar(groupMemberInfo.getMemberId(), groupMemberInfo.getName(), R.drawable.rce_default_portrait);
        }
    }

    @Override
    public int getItemCount() {    //重写这个方法，很重要，不然没有数据显示
        return groupMemberIdList.size();
    }

    public void setData(List<String> list) {
        // The caller's list is stored by reference, so later changes the caller makes to it show
        // up on the next bind.
        groupMemberIdList = list;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {   //实现OnClickListener接口
        AsyncImageView portraitImageView;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            portraitImageView = view.findViewById(R.id.img_user_portrait);
        }

        @Override
        public void onClick(View v) {
            // Taps on a row that is being removed (NO_POSITION) are ignored so the index lookup
            // below stays in range.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            removeRecycleItemClickListener.onRemoveRecycleItemClick(groupMemberIdList.get(position));
        }
    }

    public interface RemoveRecycleItemClickListener {
        void onRemoveRecycleItemClick(String id);
    }
}
