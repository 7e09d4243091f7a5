/*
 * Binds schedule rows with their content and a start-end time range cut from the datetime and
 * endtime strings. Taps on a row are reported as child clicks.
 */
package com.calsalia.workbench.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.workbench.R;
import com.calsalia.workbench.entity.WorkScheduleItemEntity;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class WorkbenchScheduleAdapter extends BaseQuickAdapter<WorkScheduleItemEntity, BaseViewHolder> {

    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);


    public WorkbenchScheduleAdapter(int layoutResId, @Nullable List<WorkScheduleItemEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkScheduleItemEntity item) {
        // setGone shows the row when its flag is true, so a row whose content fails the isNull
        // check is visible and any other row is hidden.
        helper.setGone(R.id.rl_schedule_item, !StringUtils.isNull(item.content))
                .setText(R.id.tv_schedule_content, item.content)
                .addOnClickListener(R.id.rl_schedule_item);

        // The time text is set only when both ends exist; otherwise tv_schedule_time is cleared.
        if (!StringUtils.isNull(item.datetime) && !StringUtils.isNull(item.endtime)) {
            String startTime = getTime(item.datetime);
            String endTime = getTime(item.endtime);
            helper.setText(R.id.tv_schedule_time, startTime + "-" + endTime);


        } else {
            helper.setText(R.id.tv_schedule_time, "");
        }
    }


    /**
     * Returns the text after the first space, so "D 09:30" gives "09:30". A value with no space is
     * returned whole, because indexOf yields -1 and substring(0) keeps everything.
     */
    private String getTime(String time) {

        if (!StringUtils.isNull(time)) {
            int i = time.indexOf(" ");
            return time.substring(i + 1);
        }
        return "";
    }

}
