/*
 * Fetches schedule events and builds the seven-day strip for the week containing today.
 * getCalendarWeek walks from Sunday to Saturday and marks today, the selected day, the weekends
 * and the days from today onward. As a side effect it stores today's date and the week's first and
 * last dates. getCurrentDay, getStartDate and getEndDate only return those stored values, so they
 * are null until getCalendarWeek has run once.
 */
package com.calsalia.workbench.mvp.model;

import com.calsalia.basiclib.base.mvp.BaseModel;
import com.calsalia.basiclib.data.manager.IRepositoryManager;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.workbench.data.api.WorkBenchScheduleService;
import com.calsalia.workbench.entity.WorkCalendarEntity;
import com.calsalia.workbench.entity.WorkScheduleEntity;
import com.calsalia.workbench.entity.WorkScheduleParam;
import com.calsalia.workbench.mvp.contract.WorkScheduleContract;

import io.reactivex.Flowable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WorkScheduleModel extends BaseModel implements WorkScheduleContract.Model {
    //一周的星期日到星期六
    private final String DAYS_OF_THE_WEEK[] = {"日", "一", "二", "三", "四", "五", "六"};
    private String currentDay;
    private String startDate;
    private String endDate;
    private String username;

    public WorkScheduleModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    @Override
    public Flowable<HttpResponseBody<WorkScheduleEntity>> getScheduleEvent(WorkScheduleParam param) {
        return mRepositoryManager.obtainRetrofitService(WorkBenchScheduleService.class).getScheduleEventByTime(param);
    }

    public List<WorkCalendarEntity> getCalendarWeek(String selectedDate){
        List<WorkCalendarEntity> weekList = new ArrayList<>();
        // All dates use the yyyy-MM-dd pattern, and selectedDate is matched against that exact
        // text, so it must be in the same form.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        currentDay = dateFormat.format(calendar.getTime());
        // With Sunday as the first day, firstDayOfWeek is Calendar.SUNDAY (1). Setting DAY_OF_WEEK
        // to 1 through 7 therefore moves the calendar from Sunday to Saturday of the current week,
        // in the same order as DAYS_OF_THE_WEEK.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        int firstDayOfWeek = calendar.getFirstDayOfWeek();

        //获取当前日期为今天的具体位置，从0开始
        int currentIndex = -1;
        for (int i =0; i < 7; i++) {
            calendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek + i);
            if (i == 0){
                startDate = dateFormat.format(calendar.getTime());
            }
            if (i == 6){
                endDate = dateFormat.format(calendar.getTime());
            }
            WorkCalendarEntity workCalendarEntity = new WorkCalendarEntity();
            workCalendarEntity.day = calendar.get(Calendar.DAY_OF_MONTH)+"";
            workCalendarEntity.formatDay = dateFormat.format(calendar.getTime());
            workCalendarEntity.dayOfWeek = DAYS_OF_THE_WEEK[i];
            //恢复上一次选择的日期
            if (StringUtils.isNotNull(selectedDate) && selectedDate.equals(workCalendarEntity.formatDay)){
                workCalendarEntity.selected = true;
            }
            if (currentDay.equals(workCalendarEntity.formatDay)){
                workCalendarEntity.currentDay = true;
                currentIndex = i;
                // Today becomes the default selection only when StringUtils.isNull reports that no
                // selectedDate was given.
                if (StringUtils.isNull(selectedDate)){
                    workCalendarEntity.selected = true;
                }
            }
            // Because currentIndex is set before this test, today itself counts. If today is
            // Wednesday (index 3), entries 3 to 6 are marked notExpire and Sunday to Tuesday are
            // not.
            if (currentIndex != -1 && i >=currentIndex){
                workCalendarEntity.notExpire = true;
            }
            // Index 0 is Sunday and index 6 is Saturday under the Sunday-first order.
            if (i == 0 || i == 6){
                workCalendarEntity.weekend = true;
            }
            weekList.add(workCalendarEntity);
        }
        return weekList;
    }

    public String getUsername(){
        return UserInfoManager.getTokenBean().getLxAccount();
    }

    public String getCurrentDay(){
        return currentDay;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
