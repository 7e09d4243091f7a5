/*
 * Supplies the position category: search asks UserTask for matching positions and reports them to
 * the shared searchManager. Each row shows the highlighted position name, a formatted count and a
 * fixed category icon. Clicking a position starts a sub-search listing the staff who hold it, run
 * by a new PositionStaffSearchModule that shares this module's click listener and searchManager.
 */
package cn.rongcloud.rce.ui.searchx.modules;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.ui.searchx.BackStackManager;
import cn.rongcloud.rce.ui.searchx.viewHolder.BaseResultItemViewHolder;

import java.util.List;

public class PositionSearchModule extends SimpleSearchModule<SearchStaffInfo> {
    @Override
    public void search(final String keyword) {
        UserTask.getInstance().searchPosition(keyword, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> data) {
                searchManager.onModuleSearchComplete(PositionSearchModule.this, keyword, data);
            }
        });
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_position_category);
    }

    @Override
    public int getItemViewType(SearchStaffInfo resultItem) {
        return R.layout.rce_searchx_fragment_position_result_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View rootView) {
        // Unlike the group and organization rows, position rows are built with showDetail false.
        return new PositionItemViewHolder(rootView, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, SearchStaffInfo resultItem) {
        ((PositionItemViewHolder) holder).update(resultItem);
    }

    @Override
    public int getPriority() {
        // The priority is fixed at 900, the highest of the three modules here.
        return 900;
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchStaffInfo resultItem) {
        // The clicked position becomes both the sub-module's query and the text passed to
        // startSubSearch.
        PositionStaffSearchModule positionStaffSearchModule = new PositionStaffSearchModule(context, resultItem.getPosition());
        // Rows in the sub-search reuse whatever click handling this module was given.
        positionStaffSearchModule.setOnSearchResultItemClickListener(getOnSearchResultItemClickListener());
        // Gives the sub-module the searchManager its results are reported through, before the
        // sub-search starts.
        positionStaffSearchModule.onInit(searchManager, context);
        searchManager.startSubSearch(PositionSearchModule.this,
                positionStaffSearchModule, resultItem.getPosition());
    }

    @Override
    public String getHint(Context context) {
        return context.getString(R.string.rce_search_category_position);
    }


    protected class PositionItemViewHolder extends BaseResultItemViewHolder<SearchStaffInfo> {

        public PositionItemViewHolder(View itemView,boolean showDetail) {
            super(itemView,showDetail);
        }

        @Override
        public void update(SearchStaffInfo resultItem) {
            title.setTextAndStyle(resultItem.getPosition(), resultItem.getPositionMatchStart(), resultItem.getPositionMatchEnd());
            // Appends the count through the same rce_search_result_item format that organization
            // rows use.
            title.append(String.format(itemView.getContext().getResources().getString(R.string.rce_search_result_item), resultItem.getCount()));
            // An empty URL leaves the position category drawable as the shown image.
            portrait.setAvatar("",R.drawable.rce_search_category_position);
        }
    }
}
