/*
 * Adapts a flat list of ItemModel rows to a RecyclerView. Each row's type picks the view holder:
 * group rows bind their model and load a portrait, and other rows are bare dividers. The holder
 * keeps the model it shows, which both the click handler and the late portrait callback read.
 */
package cn.rongcloud.rce.ui.contact;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群组列表: one row per saved group (portrait, name and member count) and plain divider rows.
 * Tapping a group opens its chat.
 */
public class MyGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Never null, because the setter swaps null for an empty list.
     */
    private List<ItemModel> itemModelList = new ArrayList<>();

    public MyGroupAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the rows and redraws the list. */
    public void setItemModelList(List<ItemModel> itemModelList) {
        // The given list is kept itself, not copied, so later changes to it show only after
        // another notify.
        this.itemModelList = itemModelList == null ? new ArrayList<ItemModel>() : itemModelList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the model's own type, so the models decide which holder each row gets.
        return itemModelList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return itemModelList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only the group type gets the group row. Every other type, not just dividers, gets the
        // divider layout.
        if (viewType == ItemModel.GroupItemModel.TYPE) {
            return new GroupViewHolder(inflater.inflate(R.layout.rce_item_my_group, parent, false));
        }
        return new DivideViewHolder(inflater.inflate(R.layout.rce_item_divider_20, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Divider rows have nothing to bind.
        if (holder instanceof GroupViewHolder) {
            ((GroupViewHolder) holder).update((ItemModel.GroupItemModel) itemModelList.get(position));
        }
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AsyncImageView portrait;
        private TextView name;
        private TextView count;
        private ItemModel.GroupItemModel model;

        GroupViewHolder(View itemView) {
            super(itemView);
            portrait = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            name = (TextView) itemView.findViewById(R.id.rce_title);
            count = (TextView) itemView.findViewById(R.id.rce_detail);
            itemView.setOnClickListener(this);
        }

        void update(final ItemModel.GroupItemModel model) {
            this.model = model;
            name.setText(model.name);
            count.setText(String.format(context.getString(R.string.rce_group_member_count), model.memberCount));
            // The group's portrait when it has one; otherwise one is made from the members.
            if (!TextUtils.isEmpty(model.portraitUrl)) {
                portrait.setAvatar(model.portraitUrl, R.drawable.rce_ic_group_portrait);
            } else {
                // The default picture shows while the generated portrait loads.
                portrait.setAvatar(null, R.drawable.rce_ic_group_portrait);
                // Generates a portrait for the group and hands back its Uri on the UI thread.
                GroupTask.getInstance().generateAndRefreshGroupPortrait(model.id, new SimpleResultCallback<Uri>() {
                    @Override
                    public void onSuccessOnUiThread(Uri uri) {
                        // The row may show another group by now.
                        if (GroupViewHolder.this.model == model) {
                            portrait.setAvatar(uri);
                        }
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            // A row tapped before it was ever bound has no model and opens nothing.
            if (model != null) {
                IMTask.IMKitApi.startGroupChat(context, model.id, model.name);
            }
        }
    }

    /**
     * Holds a divider row, which needs no binding.
     */
    private static class DivideViewHolder extends RecyclerView.ViewHolder {
        DivideViewHolder(View itemView) {
            super(itemView);
        }
    }
}
