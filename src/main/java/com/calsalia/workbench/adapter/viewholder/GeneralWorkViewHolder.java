/*
 * Card holder for generic work items: after the base bind fills cardItems, each JSON object is
 * parsed with Gson into a WorkItemGeneralEntity and shown as one pager page. Each page shows the
 * title, the days since creation and a vertical list of key/value rows, and tapping a page opens
 * that item's own scheme.
 */
package com.calsalia.workbench.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calsalia.basiclib.utils.time.TimeUtils;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.workbench.R;
import com.calsalia.workbench.adapter.BaseWorkPagerAdapter;
import com.calsalia.workbench.entity.WorkBenchListAbstractBean;
import com.calsalia.workbench.entity.WorkItemGeneralEntity;

import java.util.ArrayList;
import java.util.List;

public class GeneralWorkViewHolder extends AbsWorkViewHolder {

    public GeneralWorkViewHolder(Context context) {
        super(context);
    }


    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public void onBind(WorkBenchListAbstractBean cardItem) {
        super.onBind(cardItem);
        if (cardItem != null) {
            // A new list and adapter are built on every bind, replacing the previous card's pages;
            // cardItems is not null here because the base bind substitutes an empty list.
            List<WorkItemGeneralEntity> items = new ArrayList<>();
            for (int i = 0; i < cardItems.size(); i++) {
                JsonObject jsonObject = cardItems.get(i);
                WorkItemGeneralEntity item =
                        new Gson().fromJson(jsonObject, WorkItemGeneralEntity.class);
                items.add(item);
            }
            WorkItemAdapter adapter = new WorkItemAdapter(items);
            viewPager.setAdapter(adapter);
            // The indicator is attached after the adapter is set, so it reads the new page count.
            indicator.setViewPager(viewPager);
        }
    }

    private class WorkItemAdapter extends BaseWorkPagerAdapter<WorkItemGeneralEntity> {

        WorkItemAdapter(List<WorkItemGeneralEntity> data) {
            super(data);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_work_general;
        }

        @Override
        public void fillData(View view, int position) {
            TextView tvTitle = view.findViewById(R.id.tv_item_title);
            TextView tvDate = view.findViewById(R.id.tv_item_date);
            LinearLayout llContent = view.findViewById(R.id.ll_item_content);
            final WorkItemGeneralEntity item = getItem(position);
            if (item != null) {
                tvTitle.setText(item.title);
                tvDate.setText(TimeUtils.daysBetween(item.createTime));
                List<WorkItemGeneralEntity.GeneralKeyValue> keyValues = item.keyValues;
                // One row layout is inflated for each key/value pair and appended to llContent in
                // list order; a null list leaves the content area without rows.
                if (keyValues != null) {
                    for (int i = 0; i < keyValues.size(); i++) {
                        WorkItemGeneralEntity.GeneralKeyValue keyValue = keyValues.get(i);
                        View keyValueView =
                                LayoutInflater.from(context).inflate(R.layout.item_work_general_list, null);
                        TextView tv_work_key = keyValueView.findViewById(R.id.tv_work_key);
                        TextView tv_work_value = keyValueView.findViewById(R.id.tv_work_value);
                        tv_work_key.setText(keyValue.keyName);
                        tv_work_value.setText(keyValue.value);
                        // isHighlight "1" colors the value blue-lake and "0" black-light; any
                        // other value keeps the layout's default color.
                        if ("1".equals(keyValue.isHighlight)) {
                            tv_work_value.setTextColor(context.getResources().getColor(R.color.color_blue_lake));
                        } else if ("0".equals(keyValue.isHighlight)) {
                            tv_work_value.setTextColor(context.getResources().getColor(R.color.color_black_light));
                        }
                        llContent.addView(keyValueView);
                    }
                }
                // Page taps open the item's own scheme with the same flags the header uses,
                // passing the item title as the name.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = item.title;
                        String schema = item.schema;
                        SchemeUtil.openCommonURI(context, schema, name, "1", false, true);
                    }
                });

            }
        }
    }
}
