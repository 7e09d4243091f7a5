/*
 * Shows to-do items as swipeable pages inside the card, with a page indicator. On each bind it
 * first lets AbsWorkViewHolder bind the card, then parses the inherited cardItems into
 * WorkItemTodoEntity objects and installs a fresh WorkTodoAdapter on the inherited viewPager. Each
 * page shows an item's title, its age from creation time, its type and its initiator, and opens
 * the item's schema when tapped.
 */
package com.calsalia.workbench.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calsalia.basiclib.utils.time.TimeUtils;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.workbench.R;
import com.calsalia.workbench.adapter.BaseWorkPagerAdapter;
import com.calsalia.workbench.entity.WorkBenchListAbstractBean;
import com.calsalia.workbench.entity.WorkItemTodoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作台主页: 代办
 */

public class TodoWorkViewHolder extends AbsWorkViewHolder {

    public TodoWorkViewHolder(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public void onBind(WorkBenchListAbstractBean cardItem) {
        // The superclass bind runs before the loop below, which reads the inherited cardItems.
        super.onBind(cardItem);

        if (cardItem != null) {
            // 代办特殊类，使用布局： item_work_to_do.xml
            List<WorkItemTodoEntity> todos = new ArrayList<>();
            for (int i = 0; i < cardItems.size(); i++) {
                WorkItemTodoEntity todoEntity = new Gson().fromJson(cardItems.get(i), WorkItemTodoEntity.class);
                todos.add(todoEntity);
            }
            // A new adapter is built on every bind, so pages never carry items over from an
            // earlier card.
            WorkTodoAdapter adapter = new WorkTodoAdapter(todos);
            viewPager.setAdapter(adapter);
            // The indicator is attached after the adapter is set, so it is linked to the pager
            // after the new pages are in place.
            indicator.setViewPager(viewPager);
        }
    }


    // 代办特殊类，使用布局： item_work_to_do.xml
    private class WorkTodoAdapter extends BaseWorkPagerAdapter<WorkItemTodoEntity> {

        WorkTodoAdapter(List<WorkItemTodoEntity> data) {
            super(data);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_work_to_do;
        }

        @Override
        public void fillData(View view, int position) {
            ImageView ivClock = view.findViewById(R.id.iv_todo_clock);
            TextView tvTitle = view.findViewById(R.id.tv_todo_title);
            TextView tvDate = view.findViewById(R.id.tv_todo_date);
            TextView tvType = view.findViewById(R.id.tv_todo_type);
            TextView tvPublisher = view.findViewById(R.id.tv_todo_initiator);
            final WorkItemTodoEntity todoEntity = getItem(position);
            if (todoEntity != null) {
                // 1：提醒代办，显示闹钟图标
                if ("1".equals(todoEntity.isReminders)) {
                    ivClock.setVisibility(View.VISIBLE);
                } else {
                    ivClock.setVisibility(View.GONE);
                }
                tvTitle.setText(todoEntity.title);                                 // 标题title
                // Shows TimeUtils.daysBetween applied to the item's createTime.
                tvDate.setText(TimeUtils.daysBetween(todoEntity.createTime));
                tvType.setText(todoEntity.businessType);                            // 日程业务类型 文本
                tvPublisher.setText(todoEntity.pubUserRealName);                    // 发起人

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = todoEntity.title;
                        String schema = todoEntity.schema;
                        // The item's title is passed to openCommonURI along with its schema.
                        SchemeUtil.openCommonURI(TodoWorkViewHolder.this.context, schema, title, "1", false, true);
                    }
                });
            }
        }
    }// end class


}// end class
