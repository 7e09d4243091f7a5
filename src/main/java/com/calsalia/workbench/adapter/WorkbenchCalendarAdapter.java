/*
 * Binds calendar day cells with the day number, the weekday text, a selection background, and a
 * dot whose drawable depends on notExpire. Taps on the day cell are reported as child clicks.
 */
package com.calsalia.workbench.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.workbench.R;
import com.calsalia.workbench.entity.WorkCalendarEntity;

import java.util.List;

public class WorkbenchCalendarAdapter extends BaseQuickAdapter<WorkCalendarEntity, BaseViewHolder> {

    /**
     * The layout is supplied by the caller but must contain every view ID that convert uses.
     */
    public WorkbenchCalendarAdapter(int layoutResId, @Nullable List<WorkCalendarEntity> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, WorkCalendarEntity item) {
        helper.setText(R.id.tv_calendar_day, item.day)
                .setText(R.id.tv_calendar_day_tip, item.dayOfWeek) //星期
                .setVisible(R.id.bg_calendar_selected, item.selected) //是否选中
                .setVisible(R.id.calendar_day_dot, item.dot)
                .setBackgroundRes(R.id.calendar_day_dot,
                        item.notExpire ?
                                R.drawable.shape_schedule_tip_not_expire : R.drawable.shape_schedule_tip_last
                ).addOnClickListener(R.id.rl_calendar_day);
        // Text color follows this order: selected, then weekend, then current day. A selected
        // weekend day is white, and a current day that falls on a weekend is grey (999999) rather
        // than blue.
        if (item.selected) {
            helper.setTextColor(R.id.tv_calendar_day, Color.WHITE);
        } else {
            if (item.weekend) {
                helper.setTextColor(R.id.tv_calendar_day, Color.parseColor("#999999"));
            } else if (item.currentDay) {
                helper.setTextColor(R.id.tv_calendar_day, Color.parseColor("#3271F0"));
            } else {
                helper.setTextColor(R.id.tv_calendar_day, Color.parseColor("#333333"));
            }
        }

    }

}
