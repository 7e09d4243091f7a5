/*
 * Offers a search category that finds positions in the local database and shows each one as a
 * checkable row. Each row's checkbox reflects the combined pick state of every staff member who
 * holds that position. Results go back to the shared searchManager, and rows are created and
 * filled by the inner view holder. Tapping the row checks or unchecks all of that position's staff
 * in PickManager. onItemClick instead opens a sub-search listing the staff of the tapped position.
 */
package cn.rongcloud.rce.ui.picker.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.SearchPositionInfo;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.picker.organization.CheckStatus;
import cn.rongcloud.rce.ui.searchx.BackStackManager;
import cn.rongcloud.rce.ui.searchx.modules.SimpleSearchModule;
import cn.rongcloud.rce.ui.searchx.viewHolder.BaseResultItemViewHolder;

import java.util.List;

public class CheckablePositionSearchModule extends SimpleSearchModule<SearchPositionInfo> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView) {
        // Rows are built with showDetail set to false.
        return new PositionCheckableItemViewHolder(itemView,false);
    }

    @Override
    public void search(final String keyword) {
        // Results arrive on the UI thread and are handed to the search manager together with this
        // module and the keyword that produced them.
        UserTask.getInstance().searchPositionInfosFromDb(keyword, new SimpleResultCallback<List<SearchPositionInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchPositionInfo> results) {
                searchManager.onModuleSearchComplete(CheckablePositionSearchModule.this,keyword,results);
            }
        });
    }


    @Override
    public String getCategoryName(Context context) {
        return context.getResources().getString(R.string.rce_search_position_category);
    }

    @Override
    public int getItemViewType(SearchPositionInfo item) {
        // Every position result shares this one layout id as its view type.
        return R.layout.rce_searchx_fragment_position_result_item_checkable;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, SearchPositionInfo item) {
        ((PositionCheckableItemViewHolder) viewHolder).update(item);
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchPositionInfo item) {
        // The sub-search module is given the position name. onInit must run before startSubSearch
        // because the module's search reads the searchManager field that onInit sets.
        CheckablePositionStaffSearchModule module = new CheckablePositionStaffSearchModule(item.getPosition());
        module.onInit(searchManager, context);
        searchManager.startSubSearch(CheckablePositionSearchModule.this, module, item.getPosition());
    }

    @Override
    public String getHint(Context context) {
        return context.getString(R.string.rce_search_category_position);
    }

    @Override
    public int getPriority() {
        // Fixed priority reported to the search framework; how it ranks against other modules is
        // decided by the caller.
        return  900;
    }


    /**
     * Row for one position. It caches the last computed check status so onClick can decide whether
     * a tap checks or unchecks.
     */
    protected class PositionCheckableItemViewHolder extends BaseResultItemViewHolder<SearchPositionInfo> implements View.OnClickListener{

        private TextView next;
        private ImageView checkbox;
        /**
         * Set on every update and read by onClick, so it always matches the item most recently
         * bound to this holder.
         */
        private CheckStatus checkStatus;

        public PositionCheckableItemViewHolder(View itemView, boolean showDetail) {
            super(itemView, showDetail);
            next = (TextView) itemView.findViewById(R.id.nextLevelTextView);
            checkbox = (ImageView) itemView.findViewById(R.id.check_iv);
            setItemView(next);
            itemView.setOnClickListener(this);
        }

        @Override
        public void update(SearchPositionInfo item) {
            // The title is the position name followed by the formatted count, such as the name
            // plus a format of count 5. The match range from getPositionMatchStart/End falls
            // inside the name prefix, so the appended count never shifts the highlight.
            StringBuilder positionBuilder = new StringBuilder(item.getPosition());
            positionBuilder.append(String.format(itemView.getContext().getResources().
                    getString(R.string.rce_search_result_item), item.getCount()));

            title.setTextAndStyle(positionBuilder.toString(), item.getPositionMatchStart(), item.getPositionMatchEnd());
            portrait.setAvatar("",R.drawable.rce_search_category_position);
            // The status is computed over all staff ids of the position, and the same id list is
            // stored as the view tag for onClick to read back.
            checkStatus = PickManager.getInstance().getTempMemberCheckStatus(item.getSearchStaffIds());
            updateCheckBox(checkStatus);
            itemView.setTag(item.getSearchStaffIds());
        }

        private void updateCheckBox(CheckStatus status){
            // Alphas are reset first because holders are recycled: only DISABLED dims them, so
            // every other case must restore full opacity.
            title.setAlpha(1f);
            detail.setAlpha(1f);
            checkbox.setImageAlpha(255);
            switch (status) {
                case CHECKED:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_full);
                    break;
                case UN_CHECKABLE:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
                    break;
                case PART_CHECKED:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_part);
                    break;
                case UN_CHECKED:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_none);
                    break;
                case DISABLED:
                    checkbox.setImageAlpha(128);
                    title.setAlpha(0.5f);
                    detail.setAlpha(0.5f);
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_none);
                    break;
                case PART_UNCHECKABLE:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_part_gray);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            List<String> staffIds = (List<String>) v.getTag();
            // Anything other than fully CHECKED counts as a request to check. For example,
            // PART_CHECKED gives isCheck true and every id is checked, while CHECKED unchecks them
            // all.
            boolean isCheck = (checkStatus != CheckStatus.CHECKED);
            for (String id: staffIds){
                PickManager.getInstance().checkStaff(id, isCheck);
            }

        }
    }
}
