/*
 * Shows a month calendar of schedule marks above a list of the chosen day's events, and lets the
 * user switch between their own, a team's or another person's authorized calendar.
 * SchedulePresenter loads the data and reports back through the ScheduleContract.View callbacks:
 * onServerScheduleSuccess marks calendar days and refreshDayScheduleList fills the list. Loading
 * starts only after initData has fetched the login user's info, because init is called from that
 * success callback. The flags firstIn, switchOtherSchedule and modifySchedule decide whether a
 * finished month load also reloads the selected day's list. Adding an event, opening one and the
 * menu all leave the activity through a browser scheme URL built with ScheduleUrl.
 */
package com.calsalia.schedule.mvp.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.basiclib.utils.time.TimeUtils;
import com.calsalia.basiclib.widget.RunningDialog;
import com.calsalia.ecloud.aspect.AppAspect;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.data.userinfo.bean.UserInfoBean;
import com.calsalia.modulebase.event.EventRefreshSchedule;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.schedule.R;
import com.calsalia.schedule.ScheduleBaseActivity;
import com.calsalia.schedule.adapter.ScheduleListAdapter;
import com.calsalia.schedule.business.url.ScheduleUrl;
import com.calsalia.schedule.entity.OtherTypeScheduleEntity;
import com.calsalia.schedule.entity.ScheduleEventEntity;
import com.calsalia.schedule.mvp.contract.ScheduleContract;
import com.calsalia.schedule.mvp.model.ScheduleModel;
import com.calsalia.schedule.mvp.presenter.SchedulePresenter;
import com.calsalia.schedule.util.NetWorkUtils;
import com.calsalia.schedule.util.StringUtils;
import com.calsalia.schedule.widgets.OtherSchedulePopup;
import com.calsalia.schedule.widgets.ScheduleListDivider;
import com.calsalia.schedule.widgets.calendar.Calendar;
import com.calsalia.schedule.widgets.calendar.CalendarLayout;
import com.calsalia.schedule.widgets.calendar.CalendarView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import razerdp.basepopup.BasePopupWindow;

/**
 * Reached through ARouter at this path, and acts as the listener for the calendar, the list, the
 * toolbar buttons and the presenter's view callbacks.
 */
@Route(path = "/schedule/scheduleActivity")
public class ScheduleActivity extends ScheduleBaseActivity<SchedulePresenter> implements CalendarView.OnDateSelectedListener, CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener,
    ScheduleContract.View, View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private final String TAG = getClass().getSimpleName();

    private ImageView mBackImg;
    private ImageView mSwitchImg;
    private ImageView mAddImg;
    private ImageView mMenuImg;
    private TextView mTvBarTitle;

    private CalendarLayout mCalendarLayout;
    private CalendarView mCalendarView;

    // 当前月和年
    private TextView mCurrentDataTv;

    private ScheduleListAdapter mScheduleListAdapter;
    private RecyclerView mRecyclerView;

    private LinearLayout mLlBarCenterContainer;

    private OtherSchedulePopup mOtherSchedulePopup;
    /**
     * Last entry picked in the other-schedule popup, kept so a later showing of the popup checks
     * it again.
     */
    private OtherTypeScheduleEntity mOtherTypeScheduleEntity;
    private RunningDialog mRunningDialog;

    /**
     * Set to an empty string in initData and sent unchanged by showMenu.
     */
    private String token;
    private String userCode;
    // 当前日历 切换到其他的年月，切换之后 ，月份和年份
    private String mCurrentYearMonth;
    /**
     * Day, year and month of the current selection, written by onDateSelected and
     * updateCurrentYearMonth and used to reload that day after a calendar refresh.
     */
    private int curDay, curYear, curMonth;
    // 登录人员本人账户（每次更新都从登录的token 里取值）
    private String loginUserName = "";
    // 当前选择的 用户账户（其他人的 账号和登录的账号都可以）
    private String currentUserName = loginUserName;
    // 当前选择的 用户账户的真实名字
    private String currentUserTrueName = "";
    // 登录人员本人的真实名字
    private String loginUserTrueName = "";
    /**
     * Selected day joined by TimeUtils, sent as addNowDate by addSchedule and onItemClick; it
     * stays null until onDateSelected runs.
     */
    private String mCurrentFormatDate;

    /**
     * Prefix that turns a page URL into an app scheme link, which SchemeUtil opens in the app's
     * web view.
     */
    private static final String SCHEMA_BROWSER = "lflx://web?url=";

    // 第一次进来的时候 ，默认刷新一下界面
    private boolean firstIn = true;
    // 是否切换其他的日程
    private boolean switchOtherSchedule = false;
    /**
     * Set by refresh and cleared by onServerScheduleSuccess, so the day list is reloaded once
     * after a forced reload.
     */
    private boolean modifySchedule = false;
    // 编辑权限 0 ：只读 ；1 ：读写
    private int editPermission = 1;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_schedule;
    }

    @Override
    protected void initPresenter() {
        // The presenter gets this activity as its view, so every load result comes back through
        // the callbacks below.
        mPresenter = new SchedulePresenter(new ScheduleModel(RepositoryManager.getInstance()), this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {

        mLlBarCenterContainer = findViewById(R.id.bar_ll_center);
        // A tap on the title area asks the presenter for the calendar list; the popup is built in
        // onShowOtherSchedule, the view callback that receives that list.
        mLlBarCenterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOtherSchedule();
            }
        });
        mCalendarView = findViewById(R.id.calendarView);
        mCurrentDataTv = findViewById(R.id.tv_current_month_year);

        mSwitchImg = findViewById(R.id.bar_iv_switch);
        mAddImg = findViewById(R.id.bar_iv_add);
        mMenuImg = findViewById(R.id.bar_iv_menu);
        mBackImg = findViewById(R.id.bar_iv_back);

        mTvBarTitle = findViewById(R.id.bar_tv_title);

        mCalendarLayout = findViewById(R.id.calendarLayout);

        mCalendarView.setOnDateSelectedListener(this);

        mCalendarView.setOnYearChangeListener(this);

        mCalendarView.setOnMonthChangeListener(this);

        mAddImg.setOnClickListener(this);
        mMenuImg.setOnClickListener(this);

        mBackImg.setOnClickListener(this);

        //加载条
        mRunningDialog = new RunningDialog(this, "", R.drawable.frameround);
        // Not cancelable, so the user cannot dismiss the loading dialog while a load is running;
        // only hideLoading closes it.
        mRunningDialog.setCancelable(false);
        mRunningDialog.setOwnerActivity(this);



    }

    @Override
    protected void initData() {
        // Only the success path goes on to init, so if the user info fails to load, nothing is
        // loaded, the list adapter stays null and the view callbacks that check for it do nothing.
        UserInfoManager.getUserInfo(UserInfoManager.getTokenBean().getLxAccount(), new UserInfoManager.UserInfoListener() {
            @Override
            public void obtainSuccess(UserInfoBean userinfo) {
                loginUserName = UserInfoManager.getTokenBean().getLxAccount();
                currentUserName = UserInfoManager.getTokenBean().getLxAccount();
                currentUserTrueName = userinfo.getName();
                loginUserTrueName = userinfo.getName();
                userCode = UserInfoManager.getTokenBean().getLxAccount();
                // The token is always empty here; the account from the token bean serves as user
                // name, login name and user code alike.
                token = "";
                mPresenter.setUserName(currentUserName);
                mPresenter.setLoginUserName(loginUserName);
                mPresenter.setUserCode(userCode);
                mPresenter.setToken(token);
                init();
            }


            @Override
            public void obtainFailure(String toastMsg) {
                LogUtil.e("用户信息获取失败.");

            }
        });



    }

    private void init() {
        // Passes the month index minus one and plus one to TimeUtils, so for month 5 the bounds
        // come from months 4 and 6, the three-month window the load below asks for.
        String firstDayOfMonth = TimeUtils.getFirstDayOfMonth(mCalendarView.getCurYear(), mCalendarView.getCurMonth() - 1);
        String lastDayOfMonth = TimeUtils.getLastDayOfMonth(mCalendarView.getCurYear(), mCalendarView.getCurMonth() + 1);
        mPresenter.setCurMonthYear(mCalendarView.getCurYear(), mCalendarView.getCurMonth());

        // The last argument tells the presenter whether it may go to the network; offline it still
        // loads with false.
        if (NetWorkUtils.isNetworkConnected(this)) {
            // 拉取 3个月的数据
            mPresenter.loadScheduleData(firstDayOfMonth, lastDayOfMonth, true);
        } else {

            mPresenter.loadScheduleData(firstDayOfMonth, lastDayOfMonth, false);
        }

        /*-----------------scheduleListView----------------*/

        mRecyclerView = findViewById(R.id.rv_event_list);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The list starts with one blank entity, so the empty-day row is shown before any data
        // arrives.
        mScheduleListAdapter = new ScheduleListAdapter(null);
        mScheduleListAdapter.setOnItemClickListener(this);
        List<ScheduleEventEntity> scheduleEventEntities = new ArrayList<>();
        scheduleEventEntities.add(new ScheduleEventEntity());
        mScheduleListAdapter.replaceData(scheduleEventEntities);

        // Both decorations are added before the adapter is set; the sticky header is drawn from
        // the adapter's header data, which onDateSelected updates.
        mRecyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(mScheduleListAdapter));
        mRecyclerView.addItemDecoration(new ScheduleListDivider(this, LinearLayoutManager.VERTICAL, 1, Color.parseColor("#F2F2F2")));
        mRecyclerView.setAdapter(mScheduleListAdapter);


        // Stores the shown year and month so the popup's switch logic can compare against
        // mCurrentYearMonth.
        updateCurrentYearMonth(mCalendarView.getCurYear(), mCalendarView.getCurMonth());
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {

        curMonth = calendar.getMonth();

        //  當前的日期
        curDay = calendar.getDay();

        curYear = calendar.getYear();

        mCurrentFormatDate = TimeUtils.joinYearMonthDay(curYear, curMonth, curDay);

        // The adapter is null until init runs, so a selection made earlier only updates the stored
        // date and the request.
        if (mScheduleListAdapter != null) {

            boolean currentDay = TimeUtils.isCurrentDay(curYear, curMonth, curDay);

            if (currentDay) {

                mScheduleListAdapter.updateCurrentHeaderData(getString(R.string.txt_today));

            } else {
                mScheduleListAdapter.updateCurrentHeaderData("" + curMonth + "月" + curDay + "日");
            }
        }
        if (mPresenter != null) {

            mPresenter.getDayScheduleEvent(TimeUtils.joinYearMonthDay(calendar.getYear(), calendar.getMonth(), calendar.getDay()));
        }


    }

    @Override
    public void onYearChange(int year) {

    }

    @Override
    public void onMonthChange(int year, int month) {
        // Updates the shown month first, so onMonthScrollFinished and the popup logic see the new
        // year and month.
        updateCurrentYearMonth(year, month);

        mPresenter.setCurMonthYear(year, month);

        if (mPresenter != null) {

            // Month loads use false as the last argument; only a calendar switch in the popup
            // passes true.
            mPresenter.loadScheduleDataOnMonthSwitch(year, month, false);
        }
    }
    @Override
    public void onMonthScrollFinished() {
        Log.e(TAG, "onMonthScrollFinished ----- ");
        if (mPresenter != null) {

            // Uses the fields updateCurrentYearMonth set in onMonthChange, so it reloads the month
            // that scrolling ended on.
            mPresenter.loadScheduleDataOnMonthSwitch(curYear, curMonth, false);
        }
    }


    @Override
    public void onServerScheduleSuccess(List<Calendar> calendars) {
        mCalendarView.setSchemeDate(calendars);

        Log.e(TAG, "calendars size" + calendars.size());
        for (Calendar date : calendars) {

            Log.e(TAG, " calendars date" + date.toString());
        }

        if (firstIn) {
            // 刚进来的时候，界面初始化一下
            firstIn = false;

            if (mPresenter != null) {

                mPresenter.getDayScheduleEvent(TimeUtils.joinYearMonthDay(mCalendarView.getCurYear(), mCalendarView.getCurMonth(), mCalendarView.getCurDay()));
            }
        } else {

            // switchOtherSchedule is tested first, so if both flags are set only it is cleared and
            // modifySchedule waits for the next load.
            if (switchOtherSchedule) {

                switchOtherSchedule = false;

                if (mPresenter != null) {

                    mPresenter.getDayScheduleEvent(TimeUtils.joinYearMonthDay(curYear, curMonth, curDay));
                }
            } else if (modifySchedule) {

                modifySchedule = false;

                if (mPresenter != null) {

                    mPresenter.getDayScheduleEvent(TimeUtils.joinYearMonthDay(curYear, curMonth, curDay));
                }

            }

        }

    }

    @Override
    public void refreshDayScheduleList(List<ScheduleEventEntity> scheduleEventEntities) {

        if (mScheduleListAdapter == null) {
            return;
        }

        if (scheduleEventEntities != null && !scheduleEventEntities.isEmpty()) {

            mScheduleListAdapter.replaceData(scheduleEventEntities);

        } else {

            if (scheduleEventEntities == null) {
                scheduleEventEntities = new ArrayList<>();
            }
            // When the caller passed an empty list, the blank entity is added to that same list.
            scheduleEventEntities.add(new ScheduleEventEntity());

            mScheduleListAdapter.replaceData(scheduleEventEntities);

        }

    }

    @Override
    public void onShowOtherSchedule(List<OtherTypeScheduleEntity> otherScheduleEntities) {

        if (mOtherSchedulePopup == null) {
            mOtherSchedulePopup = new OtherSchedulePopup(this);
            mOtherSchedulePopup.setAlignBackground(true);

            // 首次 进来，将第一条待勾选
            if (!otherScheduleEntities.isEmpty()) {

                for (OtherTypeScheduleEntity otherTypeScheduleEntity : otherScheduleEntities) {

                    otherTypeScheduleEntity.setChecked(true);
                    break;
                }
            }


            mOtherSchedulePopup.initScheduleLayout(otherScheduleEntities);

            mOtherSchedulePopup.setOnBeforeShowCallback(new BasePopupWindow.OnBeforeShowCallback() {

                @Override
                public boolean onBeforeShow(View v, View anchorView, boolean alignBackground) {

                    // The switch arrow turns 180 degrees while the popup is open and back to 0 on
                    // dismiss.
                    mSwitchImg.animate().rotation(180);
                    return true;
                }

            });

            mOtherSchedulePopup.setOnDismissListener(new BasePopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mSwitchImg.animate().rotation(0);

                }
            });

            mOtherSchedulePopup.setOnItemClickListener(new OtherSchedulePopup.OnItemClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onItemClick(OtherTypeScheduleEntity otherTypeScheduleEntity) {

                    mOtherTypeScheduleEntity = otherTypeScheduleEntity;
                    // 根据不同的类型，去切换 数据
                    try {

                        // 判断当前类型  和选择的类型 是否相同
                        boolean availableSwitch = !mPresenter.getCurrentMemoryKey().equals(otherTypeScheduleEntity.getMemoryCacheKey());
                        //  不一致，可以切换, 切换成功之后 ，才 去请求 网络
                        if (availableSwitch) {

                            if (otherTypeScheduleEntity.getScheduleType() == OtherTypeScheduleEntity.TYPE_TEAM) {
                                // 团队

                                mAddImg.setVisibility(View.VISIBLE);

                                // Team and own calendars are always read-write; for an authorized
                                // calendar, type 1 gives read-write and type 0 gives read-only and
                                // hides the add button.
                                editPermission = 1;

                                mTvBarTitle.setText(otherTypeScheduleEntity.getTeamCalendar().getCalendarName());

                                mPresenter.setUserName(loginUserName);

                                currentUserName = loginUserName;

                                currentUserTrueName = loginUserTrueName;

                                // Only a team calendar sets a data key; the other two types clear
                                // it, and addSchedule and onItemClick send it as calendarDataKey.
                                mPresenter.setCurrentTeamCalendarDataKey(otherTypeScheduleEntity.getTeamCalendar().getDataKey());

                            } else if (otherTypeScheduleEntity.getScheduleType() == OtherTypeScheduleEntity.TYPE_AUTHORIZE) {
                                // 授权


                                if (otherTypeScheduleEntity.getType() == 1) {
                                    // 读写

                                    editPermission = 1;

                                    mTvBarTitle.setText(otherTypeScheduleEntity.getAuthorizeCalendar().getShqPersonTureName());

                                    mAddImg.setVisibility(View.VISIBLE);

                                } else if (otherTypeScheduleEntity.getType() == 0) {
                                    // 只读

                                    editPermission = 0;
                                    mTvBarTitle.setText(otherTypeScheduleEntity.getAuthorizeCalendar().getShqPersonTureName() + " (仅查看)");

                                    mAddImg.setVisibility(View.GONE);

                                }

                                currentUserName = otherTypeScheduleEntity.getAuthorizeCalendar().getShqPerson();
                                currentUserTrueName = otherTypeScheduleEntity.getAuthorizeCalendar().getShqPersonTureName();
                                mPresenter.setUserName(currentUserName);
                                mPresenter.setCurrentTeamCalendarDataKey("");

                            } else if (otherTypeScheduleEntity.getScheduleType() == OtherTypeScheduleEntity.TYPE_SELF) {
                                // 我的日程

                                mAddImg.setVisibility(View.VISIBLE);

                                editPermission = 1;
                                mTvBarTitle.setText(R.string.my_schedule);
                                currentUserTrueName = loginUserTrueName;

                                mPresenter.setUserName(loginUserName);

                                currentUserName = loginUserName;

                                mPresenter.setCurrentTeamCalendarDataKey("");

                            }

                            mPresenter.setCurrentMemoryKey(otherTypeScheduleEntity.getMemoryCacheKey());

                            // Clears the old marks and list before the new calendar's data
                            // arrives, so nothing from the previous calendar stays on screen.
                            mCalendarView.setSchemeDate(new ArrayList<Calendar>());

                            mScheduleListAdapter.replaceData(new ArrayList<ScheduleEventEntity>());

                            // These locals hide the fields curYear and curMonth, which are left
                            // unchanged here.
                            int curYear = mCalendarView.getCurYear();
                            int curMonth = mCalendarView.getCurMonth();


                            // If the month on screen is the calendar's current month, it reloads
                            // in place and sets switchOtherSchedule so the day list is reloaded
                            // too; otherwise scrolling to the current month starts the month
                            // callbacks instead.
                            boolean currentCardSwitch = mCurrentYearMonth.equals(TimeUtils.joinYearMonth(curYear, curMonth));

                            if (currentCardSwitch) {
                                mPresenter.loadScheduleDataOnMonthSwitch(curYear, curMonth, true);

                                // 切换到当前月份卡片，这个时候可能会刷新界面
                                switchOtherSchedule = true;

                            } else {

                                mCalendarView.scrollToCurrent();
                            }



                        }

                        // Dismissing sits inside the try, so if any step above throws, the
                        // exception is only printed and the popup stays open.
                        mOtherSchedulePopup.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

        }
        // 说明 已经 选择过 其他 日程，
        if (otherScheduleEntities.contains(mOtherTypeScheduleEntity)) {

            int index = otherScheduleEntities.indexOf(mOtherTypeScheduleEntity);

            otherScheduleEntities.get(index).setChecked(true);
        }


        mOtherSchedulePopup.initScheduleLayout(otherScheduleEntities);

        mOtherSchedulePopup.showPopupWindow(findViewById(R.id.bar_rl_root));
    }

    @Override
    protected void onDestroy() {

        /**********************************************Weaving 代碼切入點***********************************************/
        JoinPoint joinPoint = Factory.makeJP(onDestroyJoinPoint, this, this);

        AppAspect.aspectOf().onActivityOnDestroyBefore(joinPoint);

        super.onDestroy();

        if (mPresenter != null) {

            // Releasing the presenter after super.onDestroy ends its work for this view.
            mPresenter.release();

        }

    }

    private void showOtherSchedule() {

        mPresenter.showOtherSchedule();
    }



    @SuppressLint("SetTextI18n")
    private void updateCurrentYearMonth(int curYear, int curMonth) {
        // Writes the fields, so the method sets both the stored month and the label, for example
        // "2024年3月" style text from year and month.
        this.curYear = curYear;
        this.curMonth = curMonth;

        mCurrentYearMonth = TimeUtils.joinYearMonth(curYear, curMonth);
        mCurrentDataTv.setText(curYear + "年" + curMonth + "月");

    }

    @Override
    public void showError() {

    }

    @Override
    public void showLoading() {
        // The isShowing checks make repeated show or hide calls harmless.
        if (mRunningDialog != null && !mRunningDialog.isShowing()) {

            mRunningDialog.show();
        }

    }

    @Override
    public void hideLoading() {

        if (mRunningDialog != null && mRunningDialog.isShowing()) {

            mRunningDialog.dismiss();
        }

    }


    @Override
    public void addSchedule() {
        // Opens the add page for the calendar now shown: the selected user's account and real
        // name, the login account as bsqr and usercode, the selected day and the team data key.
        SchemeUtil.openCommonURI(this, SCHEMA_BROWSER + ScheduleUrl.instance().targetPage("add_new_new.html").params("type", "add").params("authorizationUsername", currentUserName)
                .params("authorizationTrueName", currentUserTrueName).params("bsqr", userCode).params("addNowDate", mCurrentFormatDate).params("calendarDataKey", mPresenter.getCurrentTeamCalendarDataKey()).params("usercode",
                        userCode).create(), true);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.bar_iv_add) {

            addSchedule();
        } else if (id == R.id.bar_iv_menu) {

            showMenu();
        }else if (id == R.id.bar_iv_back){
            finish();
        }
    }

    @Override
    public void showMenu() {
        // Opens the authorization page with the empty token and the login account.
        SchemeUtil.openCommonURI(this, SCHEMA_BROWSER + ScheduleUrl.instance().params("token", token).params("usercode", userCode).targetPage("accredit.html").create(), true);

    }

    @Override
    protected void netWorkReconnection() {

        // Reloads the three-month window around the stored month, with modifySchedule set so the
        // selected day's list also reloads.
        refresh(curYear, curMonth);
    }

    private void refresh(int curYear, int curMonth) {
        modifySchedule = true;
        if (mPresenter != null) {
            // Same window as init, one month either side of curMonth; the network flag is always
            // true here.
            String firstDayOfMonth = TimeUtils.getFirstDayOfMonth(curYear, curMonth - 1);
            String lastDayOfMonth = TimeUtils.getLastDayOfMonth(curYear, curMonth + 1);
            mPresenter.loadScheduleData(firstDayOfMonth, lastDayOfMonth, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPageByDate(EventRefreshSchedule refreshSchedule) {

        if (refreshSchedule != null) {

            String scheduleStartTime = refreshSchedule.getScheduleStartTime();

            if (StringUtils.isEmpty(scheduleStartTime)) {

                Log.e(TAG, "scheduleStartTime is can never be null.");
                return;
            }

            String year = "";
            String month = "";

            // Both "yyyy-MM-dd HH:mm:ss" and "yyyy-MM-dd" split on the dash into year and month,
            // and a month part "03" parses to 3.
            if (scheduleStartTime.contains(" ")) {
                // yyyy-MM-dd HH:mm:ss
                String[] split = scheduleStartTime.split(" ");

                String yearMonthDay = split[0];

                if (!StringUtils.isEmpty(yearMonthDay)) {

                    String[] yearAndMonth = yearMonthDay.split("-");

                    year = yearAndMonth[0];

                    month = yearAndMonth[1];

                } else {
                    Log.e(TAG, "scheduleStartTime is not available");
                }


            } else if (scheduleStartTime.contains("-")) {
                // yyyy-MM-dd

                String[] yearAndMonth = scheduleStartTime.split("-");

                year = yearAndMonth[0];

                month = yearAndMonth[1];

            }

            // If the text has neither a space nor a dash, both parts stay empty and
            // Integer.parseInt throws NumberFormatException.
            refresh(Integer.parseInt(year), Integer.parseInt(month));

        }


    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        // The clicked entity is read from the adapter's data at the tapped position.
        ScheduleEventEntity scheduleEventEntity = (ScheduleEventEntity) adapter.getData().get(position);


        String type = "";

        if (scheduleEventEntity.getType() == null) {
            type = "none";
        } else {
            type = scheduleEventEntity.getType();
        }

        String typeName = "";
        // Maps the entity type to the page's type value: meeting, TicketInfo and FlightInfo get
        // their own names, system opens nothing, and any other type, such as "holiday", becomes
        // "common".
        switch (type) {

            case "meeting":
                typeName = "meeting";
                break;

            case "TicketInfo":

                typeName = "ticketInfo";

                break;

            case "FlightInfo":
                typeName = "flightInfo";
                break;

            case "system":

                break;

            default:

                typeName = "common";


                break;
        }

        // A null type, as on the blank placeholder row, opens the add page instead of a detail
        // page.
        if ("none".equals(type)) {

            // 添加日程

            addSchedule();

        } else if ("system".equals(type)) {

            // 系统

        } else {

            // The detail page receives editPermission as editorPermissions and the selected user's
            // account as usercode, unlike addSchedule, which sends the login account.
            SchemeUtil.openCommonURI(this, SCHEMA_BROWSER + ScheduleUrl.instance().targetPage("detailsNew.html").params("id", scheduleEventEntity.getId()).params("type", typeName)
                    .params("authorizationUsername", currentUserName).params("authorizationTrueName", currentUserTrueName).params("bsqr", userCode)
                    .params("addNowDate", mCurrentFormatDate).params("editorPermissions", String.valueOf(editPermission)).params("calendarDataKey", mPresenter.getCurrentTeamCalendarDataKey()).params("calendarName",
                            "").params("usercode", currentUserName).create(), true);
        }

    }


    /**
     * Static description of onDestroy, filled once by the static block and used each time
     * onDestroy builds its join point.
     */
    private static JoinPoint.StaticPart onDestroyJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ScheduleActivity.java", ScheduleActivity.class);
        // Describes the method-execution of onDestroy in this class, with no parameters and a void
        // return type, for the aspect call in onDestroy.
        onDestroyJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onDestroy", "com.calsalia.schedule.mvp.ui.activity.ScheduleActivity", "", "", "", "void"), 417);
    }
}
