/*
 * Shows a workbench card for the current week's schedule: a horizontal row of calendar days above
 * a list of the events for the selected day. Each bind sets the header, parses the card items into
 * per-day add-event entries and builds both adapters on first use. It then asks WorkScheduleModel
 * for the week's events. A successful response replaces weekScheduleEntities, marks the days that
 * have events and fills the list for the selected date, or for the current day when none is
 * selected. Tapping a day moves the selection, the list and the add-event target; tapping an event
 * opens its detail link.
 */
package com.calsalia.workbench.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.utils.glide.LxGlide;
import com.calsalia.workbench.R;
import com.calsalia.workbench.adapter.WorkbenchCalendarAdapter;
import com.calsalia.workbench.adapter.WorkbenchScheduleAdapter;
import com.calsalia.workbench.entity.WorkBenchListAbstractBean;
import com.calsalia.workbench.entity.WorkCalendarEntity;
import com.calsalia.workbench.entity.WorkItemScheduleEntity;
import com.calsalia.workbench.entity.WorkScheduleDayEntity;
import com.calsalia.workbench.entity.WorkScheduleEntity;
import com.calsalia.workbench.entity.WorkScheduleItemEntity;
import com.calsalia.workbench.entity.WorkScheduleParam;
import com.calsalia.workbench.mvp.model.WorkScheduleModel;
import com.calsalia.workbench.mvp.ui.view.WeightItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作台主页: 当日日程管理
 */

public class ScheduleWorkViewHolder extends BaseWorkViewHolder implements
        BaseQuickAdapter.OnItemChildClickListener {
    private ImageView  ivIcon;          //模块icon
    private TextView   tvTitle;         //模块标题
    private View       scheculeTitle;   //模块标题栏
    private RelativeLayout rlScheduleAdd;   //右上角添加日程按钮

    private RecyclerView rvScheduleCalendar;//顶部日历
    private RecyclerView rvScheduleList;    //待办日程列表

    /**
     * Final and reused across binds: each successful response clears and refills it, and both
     * displayDot and displayScheduleEvents read it.
     */
    private final List<WorkScheduleDayEntity> weekScheduleEntities = new ArrayList<>();  // 当周每天的日程 bean
    private List<WorkCalendarEntity> calendarEntities;              //选中日期bean（也就是顶部日历那一排）
    private List<WorkScheduleItemEntity> scheduleEntities;          //待办日程

    private WorkbenchCalendarAdapter calendarAdapter;               //顶部日历
    private WorkbenchScheduleAdapter scheduleAdapter;               //待办日程

    /**
     * Indexed by calendar position, so the add entry for calendar day i is expected at index i.
     */
    private ArrayList<WorkItemScheduleEntity> addUrlList;            //新增日程跳转点
    /**
     * Starts null and is set by displayScheduleEvents, so a later bind keeps the last day the user
     * picked.
     */
    private String selectDate;                                      //默认选中某一天
    private String addScheduleUrl;                                  //新增日程跳转地址

    private final WorkScheduleModel mModel = new WorkScheduleModel(RepositoryManager.getInstance());

    public ScheduleWorkViewHolder(Context context) {
        super(context, R.layout.item_work_schedule);
    }

    @Override
    protected void initViews() {
        scheculeTitle = getView(R.id.in_schedule_title);
        ivIcon = getView(R.id.lx_workbench_module_title_icon);
        tvTitle = getView(R.id.lx_workbench_module_title);
        // The module header's count view is hidden on this card.
        getView(R.id.lx_workbench_module_nums).setVisibility(View.GONE);  //不展示数量title

        rvScheduleCalendar = getView(R.id.rv_schedule_calendar);
        rvScheduleList = getView(R.id.rv_schedule_list);
        rlScheduleAdd = getView(R.id.rl_schedule_add);
    }

    @Override
    public void onBind(final WorkBenchListAbstractBean cardItem) {
        if (cardItem != null) {
            tvTitle.setText(cardItem.getAppName());
            LxGlide.with(context)
                    .load(cardItem.getAppIcon())
                    .placeholder(R.mipmap.app_default)
                    .error(R.mipmap.app_default)
                    .into(ivIcon);

            scheculeTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {              //标题栏点击事件
                    SchemeUtil.openCommonURI(ScheduleWorkViewHolder.this.context, cardItem.getSchema(), cardItem.getAppName(), "1", false, true);
                }
            });

            rlScheduleAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {               //新建日程点击事件
                    onClickAddSchedule();
                }
            });

            // Rebuilt on each bind before initCalendar runs, so resetAddUrl on the first bind
            // already finds entries for the current day.
            addUrlList = new ArrayList<>();
            List<Object> dayItems = cardItem.getItems();
            if (dayItems == null) {
                dayItems = new ArrayList<>();
            }
            for (int i = 0; i < dayItems.size(); i++) {
                // Each raw item must be a JsonElement; any other type fails the cast with a
                // ClassCastException.
                WorkItemScheduleEntity dayItem = new Gson().fromJson((JsonElement) dayItems.get(i), WorkItemScheduleEntity.class);
                addUrlList.add(dayItem);
            }

            // Both adapters are created once per holder; later binds reuse them and only refresh
            // their data through the network request.
            if (calendarEntities == null || calendarAdapter == null) {
                initCalendar();//顶部日历初始化
            }
            if (scheduleEntities == null || scheduleAdapter == null) {
                initSchedule();//待办日程初始化
            }
            // Runs on every bind, so the dots and the list always come from the latest response.
            requestScheduleEvents(); //发送网络请求，获取日程列表
        }
    }

    //顶部日历初始化
    private void initCalendar() {
        calendarEntities = new ArrayList<>();
        calendarAdapter = new WorkbenchCalendarAdapter(R.layout.item_workbench_calendar, calendarEntities);
        calendarAdapter.setOnItemChildClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置水平布局
        rvScheduleCalendar.setLayoutManager(layoutManager);
        rvScheduleCalendar.addItemDecoration(new WeightItemDecoration());
        rvScheduleCalendar.setAdapter(calendarAdapter);

        // 显示这一周
        calendarEntities.clear();                                    // 集合清空
        // The week comes from the model for selectDate and is shown right away, before any event
        // data arrives.
        calendarEntities.addAll(mModel.getCalendarWeek(selectDate));
        calendarAdapter.notifyDataSetChanged();                      //先显示这一周出来

        // Every entry flagged currentDay sets the add target from addUrlList at the same index; if
        // several were flagged, the last one would win.
        for (int i = 0; i < calendarEntities.size(); i++) { //循环，集合条目是这一周的日期
            if (calendarEntities.get(i).currentDay) {
                //如果是当天，初始化跳转地址 addScheduleUrl
                resetAddUrl(i);
            }
        }
    }

    //待办日程初始化
    private void initSchedule() {
        scheduleEntities = new ArrayList<>();
        scheduleAdapter = new WorkbenchScheduleAdapter(R.layout.item_workbench_schedule, scheduleEntities);
        scheduleAdapter.setOnItemChildClickListener(this);

        rvScheduleList.setLayoutManager(new LinearLayoutManager(context));
        rvScheduleList.setAdapter(scheduleAdapter);
    }


    /**
     * 请求本周日程
     */
    private void requestScheduleEvents() {
        try {
            WorkScheduleParam param = new WorkScheduleParam();
            param.username = mModel.getUsername();
            param.type = "week";   //按周获取日程

            // The request runs on the IO scheduler and results come back on the main thread, so
            // the adapter updates below happen on the UI thread.
            mModel.getScheduleEvent(param)    //  获取日程列表接口
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new DefaultSubscriber<HttpResponseBody<WorkScheduleEntity>>(true) {
                        @Override
                        public void onSuccess(HttpResponseBody<WorkScheduleEntity> workScheduleEntityHttpResponseBody) {
                            // Only code "0" counts as success; on any other code or a null body,
                            // the previous week's data and list stay as they are.
                            if (workScheduleEntityHttpResponseBody != null
                                    && "0".equals(workScheduleEntityHttpResponseBody.getCode())) {  //接口返回成功
                                weekScheduleEntities.clear();                                       //清空列表
                                weekScheduleEntities.addAll(workScheduleEntityHttpResponseBody.getData().ScheduleList);//填充list_周日程（每天 和具体每天的日程列表）

                                displayDot();                                                       //显示哪几天有日程（如果某天有日程，就显示特定点）

                                //显示选中日期的日程列表（未选中时显示当天）
                                displayScheduleEvents(StringUtils.isNull(selectDate) ? mModel.getCurrentDay() : selectDate);
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            // Failure handling is left entirely to DefaultSubscriber.
                            super.onFail(msg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //显示哪几天有日程（如果某天有日程，就显示特定点）
    private void displayDot() {
        // For each calendar day, the dot is set when any week entry whose scheduleDate equals its
        // formatDay has at least one event. Duplicate date entries still yield one dot.
        for (int i = 0; i < calendarEntities.size(); i++) {
            WorkCalendarEntity calendarEntity = calendarEntities.get(i);
            calendarEntity.dot = false;
            if (calendarEntity != null && !StringUtils.isNull(calendarEntity.day)) {
                for (int j = 0; j < weekScheduleEntities.size(); j++) {
                    WorkScheduleDayEntity workScheduleDayEntity = weekScheduleEntities.get(j);
                    if (workScheduleDayEntity != null && !StringUtils.isNull(workScheduleDayEntity.scheduleDate)) {//显示当日有日程的
                        if (workScheduleDayEntity.scheduleDate.equals(calendarEntity.formatDay)) {
                            if (workScheduleDayEntity.scheduleData != null && workScheduleDayEntity.scheduleData.size() > 0) {
                                calendarEntity.dot = true;
                            }
                        }
                    }
                }
            }
        }
        // One full refresh after all flags are set.
        calendarAdapter.notifyDataSetChanged();
    }

    //展示 哪一天的日程，刚进来就有，点击日历的时候也有
    private void displayScheduleEvents(String date) {
        // Saving the date here lets the next response redisplay the same day.
        selectDate = date;
        scheduleEntities.clear();

        // Entries are matched by exact string equality, so the date must use the same format as
        // formatDay. All entries with that date are appended, with no early exit, so two entries
        // for one date show both event lists.
        for (int i = 0; i < weekScheduleEntities.size(); i++) { //遍历 周日程列表
            WorkScheduleDayEntity workScheduleDayEntity = weekScheduleEntities.get(i);
            if (workScheduleDayEntity != null && !StringUtils.isNull(workScheduleDayEntity.scheduleDate)) {//每天日程非空
                if (date.equals(workScheduleDayEntity.scheduleDate) && workScheduleDayEntity.scheduleData != null) {         //找到了对应日期
                    scheduleEntities.addAll(workScheduleDayEntity.scheduleData);     //那就展示出来，即待办日程显示
                }
            }
        }
        // An empty list is shown when no entry matches the date.
        scheduleAdapter.notifyDataSetChanged();
    }

    /**
     * 点击日历和点击待办日程 会触发
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Both adapters send child clicks here; a view with the calendar-day id is a day tap, and
        // any other view is treated as an event row whose position indexes scheduleEntities.
        if (view.getId() == R.id.rl_calendar_day) {  //点击日历的事件
            resetAddUrl(position);//更新新增日程跳转地址
            for (int i = 0; i < calendarEntities.size(); i++) {
                // Exactly one day ends up selected: the one at the tapped position.
                calendarEntities.get(i).selected = i == position; //状态转换
            }
            calendarAdapter.notifyDataSetChanged();//刷新
            displayScheduleEvents(calendarEntities.get(position).formatDay);//获取对应位置日历中的day
        } else { //点击日程的事件
            WorkScheduleItemEntity scheduleItemEntity = scheduleEntities.get(position);
            SchemeUtil.openCommonURI(context, scheduleItemEntity.detailUrl, "", "1", false, true);
        }
    }

    //顶部日历 重置addUrl
    private void resetAddUrl(int position) {
        // The bounds check keeps the previous target when there are fewer add entries than
        // calendar days. For example, with 7 days and 5 entries, tapping position 6 leaves
        // addScheduleUrl unchanged.
        if (addUrlList != null && addUrlList.size() > position && addUrlList.get(position) != null) {
            addScheduleUrl = addUrlList.get(position).addScheduleSchema;
        }
    }

    //右上角加号，新建日程
    //  跳转到添加日程页面
    private void onClickAddSchedule() {
        // The click is recorded even when no add target is set.
        BuryStatisticsUtil.onDynamicClick("WORKBENCH_ADD_SCHEDULE");

        // Navigation happens only when a non-empty add-event link is known.
        if (!StringUtils.isNull(addScheduleUrl)) {
            SchemeUtil.openCommonURI(context, addScheduleUrl, "", "1", false, true);
        }
    }

}// end class
