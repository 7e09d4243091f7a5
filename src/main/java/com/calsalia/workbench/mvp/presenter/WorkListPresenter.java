/*
 * Drives the workbench home screen. It fills a to-do list first from a disk cache and then from
 * the network, shows the unread-notice banner, and loads quick-config tabs into a shared holder.
 * It also reacts to user, network, push and workbench events that EventBus delivers on the main
 * thread. initRecyclerView must run before refreshUiByCache, requestWorkList or removeMeeting,
 * because they all use the list and adapter it creates. A successful to-do response is saved to
 * the cache as JSON, and refreshUiByCache reads that JSON back. registerListener measures the
 * header once so that onOffsetChanged can slide and fade it as the app bar collapses.
 */
package com.calsalia.workbench.mvp.presenter;

import android.Manifest;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.rongcloud.rce.im.HeaderImageUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.ACache;
import com.calsalia.basiclib.utils.PermissionUtils;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.data.net.SchemaRouter;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.data.userinfo.bean.UserInfoBean;
import com.calsalia.modulebase.event.EventUpdateUserIcon;
import com.calsalia.modulebase.event.EventWorkBench;
import com.calsalia.modulebase.event.JpushMsgEvent;
import com.calsalia.modulebase.event.NetWorkStateEvent;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.utils.scan.Scanner;
import com.calsalia.workbench.R;
import com.calsalia.workbench.adapter.WorkListAdapter;
import com.calsalia.workbench.entity.WorkBenchFConfigResponse;
import com.calsalia.workbench.entity.WorkBenchListAbstractBean;
import com.calsalia.workbench.entity.WorkBenchListEntity;
import com.calsalia.workbench.entity.WorkBenchListResponse;
import com.calsalia.workbench.entity.WorkNoticeNoReadEntity;
import com.calsalia.workbench.entity.WorkQuickConfigEntity;
import com.calsalia.workbench.mvp.contract.WorkListContract;
import com.calsalia.workbench.mvp.ui.view.WorkQuickConfigDialogDataHolder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkListPresenter extends BasePresenter<WorkListContract.Model, WorkListContract.View> {

    private final int INIT_PAGE = -1;
    /**
     * This same fixed value is passed on every to-do request, so the presenter keeps no paging
     * state.
     */
    private final int page = -1;
    /**
     * Camera is the only permission requested before scanning starts.
     */
    private final String[] needPermissions = {Manifest.permission.CAMERA};

    {
        // The instance initializer runs during construction, before the constructor body, so every
        // @Subscribe method below can receive events from the moment the presenter exists.
        EventBusUtils.register(this);
    }

    //待办事宜
    private List<WorkBenchListAbstractBean> workList;
    /**
     * The adapter holds the same list object as workList. Methods change workList in place and
     * then notify this adapter, so assigning workList a new list would hide later changes from the
     * adapter.
     */
    private WorkListAdapter workListAdapter;
    private ACache mCache;
    private Gson gson;

    public WorkListPresenter(WorkListContract.Model model, WorkListContract.View rootView) {
        super(model, rootView);
        // The cache is opened with the view's context and is shared by the save in requestWorkList
        // and the read in refreshUiByCache.
        mCache = ACache.get(rootView.getContext());
        gson = new Gson();
    }

    /**
     * Call this once the view exists. It hooks a one-shot header measurement and the
     * pull-to-refresh action.
     */
    public void registerListener() {
        // 绘制完成即可获取高
        mView.getHeadBg().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the height is measured on the first
                // pre-draw only. For example, a 600px header and a 150px toolbar give 450, the
                // distance the header may slide up.
                mView.getHeadBg().getViewTreeObserver().removeOnPreDrawListener(this);
                ivHeadBgHeight = mView.getHeadBg().getMeasuredHeight() - mView.getToolbar().getMeasuredHeight();
                // Returning false cancels this one draw pass. The next pass draws with the
                // measured height already stored.
                return false;
            }
        });
        mView.getRefreshLayout().setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads all three sources. Only the to-do list callbacks stop
                // the refresh animation.
                requestNotice();
                requestWorkList(true);
                requestConfig(true); //下拉刷新时也加载配置
            }
        });
    }

    public void getUserInfo() {
        // The profile is looked up by the account in the token. On success the greeting gets the
        // user's name and the portrait is set. A null profile or a failure leaves only the plain
        // greeting.
        UserInfoManager.getUserInfo(UserInfoManager.getTokenBean().getLxAccount(), new UserInfoManager.UserInfoListener() {

            @Override
            public void obtainSuccess(UserInfoBean userInfo) {
                if (userInfo == null) {
                    mView.getUserNameView().setText(mView.getString(R.string.lx_workbench_info_hi));
                } else {
                    mView.getUserNameView().setText(mView.getString(R.string.lx_workbench_info_hi) + " " + userInfo.getName());
                    HeaderImageUtil.setSingleHeaderImage(mView.getUserPortrait(), 10, userInfo);
                }
            }

            @Override
            public void obtainFailure(String errorMsg) {
                mView.getUserNameView().setText(mView.getString(R.string.lx_workbench_info_hi));
            }
        });
    }

    public void initRecyclerView() {

        // Creates the list and adapter that every later list update depends on.
        workList = new ArrayList<>();
        workListAdapter = new WorkListAdapter(workList);
        mView.getWorkRecyclerView().setLayoutManager(new LinearLayoutManager(mView.getContext()));
        mView.getWorkRecyclerView().setAdapter(workListAdapter);

    }


    /**
     * Shows the last saved to-do response without waiting for the network. If nothing is cached,
     * or StringUtils.isNull rejects the string, nothing changes.
     */
    public void refreshUiByCache() {
        String responseString = mCache.getAsString("workbenchTodoList");
        if (!StringUtils.isNull(responseString)) {
            WorkBenchListResponse response = gson.fromJson(responseString, WorkBenchListResponse.class);
            if (mView.getRefreshLayout() != null) {
                mView.getRefreshLayout().finishRefresh();
            }
            WorkBenchListEntity data = response != null ? response.getData() : null;
            // A missing response, data or list keeps the current items and only expands the app
            // bar.
            if (data != null && data.getList() != null) {
                List<WorkBenchListAbstractBean> newData = data.getList();
                workList.clear();
                workList.addAll(newData);
                workListAdapter.notifyDataSetChanged();
            } else {
                mView.getAppBarLayout().setExpanded(true);
            }

        }
    }

    public void requestWorkList(boolean refresh) {
        // refresh is passed to the model unchanged, together with the fixed page value.
        Flowable<WorkBenchListResponse> flowable = mModel.getTodoList(page, refresh);
        RepositoryManager.getInstance().httpRequest(flowable, new DefaultSubscriber<WorkBenchListResponse>(false) {
            @Override
            public void onSuccess(WorkBenchListResponse response) {
                // Only code "0" counts as success. Only then is the whole response serialized to
                // JSON and stored under the key that refreshUiByCache reads.
                if ("0".equals(response.getCode())) {
                    //保存缓存数据
                    String responseString = gson.toJson(response);
                    mCache.put("workbenchTodoList", responseString);

                    if (mView.getRefreshLayout() != null) {
                        mView.getRefreshLayout().finishRefresh();
                    }
                    WorkBenchListEntity data = response != null ? response.getData() : null;
                    if (data != null && data.getList() != null) {
                        List<WorkBenchListAbstractBean> newData = data.getList();
                        // The list is cleared and refilled in place so the adapter, which holds
                        // this same list, sees the new items.
                        workList.clear();
                        workList.addAll(newData);
                        workListAdapter.notifyDataSetChanged();
                    } else {
                        mView.getAppBarLayout().setExpanded(true);
                    }
                } else {
                    // For any other code, onFail runs first and stops the refresh animation. Then
                    // SchemaRouter.nav gets the code, schema and message.
                    onFail(response.getMsg());
                    SchemaRouter.nav(response.getCode(), response.getSchema(), response.getMsg());
                }
            }

            @Override
            public void onFail(String error) {
                super.onFail(error);
                if (mView.getRefreshLayout() != null) {
                    mView.getRefreshLayout().finishRefresh();
                }
            }
        }, mView);
    }

    public void requestNotice() {
        // With no model the request is skipped silently.
        if (mModel == null) {
            return;
        }
        Flowable<HttpResponseBody<WorkNoticeNoReadEntity>> flowable = mModel.getWorkInfoNoticeSumFromNet();
        RepositoryManager.getInstance().httpRequest(flowable, new DefaultSubscriber<HttpResponseBody<WorkNoticeNoReadEntity>>(true) {
            @Override
            public void onSuccess(HttpResponseBody<WorkNoticeNoReadEntity> entity) {
                WorkNoticeNoReadEntity data = entity != null ? entity.getData() : null;
                if (data != null) {
                    // Any non-null data shows the banner. Missing data hides it completely.
                    mView.getNoticeLayout().setVisibility(View.VISIBLE);
                    String unReadSum = data.getUnReadSum();
                    if (unReadSum != null) {
                        // The string "0" hides the red dot and shows the no-alert text. Any other
                        // non-null value shows the dot. A null value leaves the text and dot as
                        // they were.
                        if ("0".equals(unReadSum)) {
                            //隐藏小红点
                            mView.getNoticeView().setText(mView.getString(R.string.lx_workbench_info_noalert));
                            mView.getNoticeDotView().setVisibility(View.GONE);
                        } else {
                            //显示小红点
                            mView.getNoticeView().setText(mView.getString(R.string.lx_workbench_info_alert));
                            mView.getNoticeDotView().setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    mView.getNoticeLayout().setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(String error) {
                super.onFail(error);
            }
        }, mView);
    }

    //请求快捷配置
    public void requestConfig(boolean refresh) {
        Flowable<WorkBenchFConfigResponse> flowable = mModel.getFrontendConfigFromNet(refresh);
        RepositoryManager.getInstance().httpRequest(flowable, new DefaultSubscriber<WorkBenchFConfigResponse>(true) {
            @Override
            public void onSuccess(WorkBenchFConfigResponse response) {
                if (response != null && response.getData() != null) {
                    List<WorkQuickConfigEntity> data = response.getData();
                    if (data != null) {
                        // The tabs go into the singleton holder, where the quick-config dialog can
                        // read them. A failure keeps whatever tabs the holder had before.
                        WorkQuickConfigDialogDataHolder.instance().setTabs(data);
                    }
                }
            }

            @Override
            public void onFail(String error) {
                super.onFail(error);
            }
        }, mView);
    }


    public void onClickUserInfo() {
        ARouter.getInstance().build("/longfor/userCenter/UserCenterActivity").navigation();
    }

    public void onClickScan() {
        // The click is recorded before permission is asked, so it is counted even when permission
        // is refused.
        BuryStatisticsUtil.onDynamicClick("SCAN_C");
        PermissionUtils.requestPermission(new PermissionUtils.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                Scanner.getInstance().scan();
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                // A plain denial and a never-ask-again denial show the same toast.
                ToastUtils.showShort(mView.getString(R.string.tip_permission_defined_and_never_ask));
            }

            @Override
            public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
                ToastUtils.showShort(mView.getString(R.string.tip_permission_defined_and_never_ask));
            }
        }, new RxPermissions((FragmentActivity) mView.getContext()), needPermissions);
    }

    public void onClickNotice() {
        BuryStatisticsUtil.onDynamicClick("WKB_NOTIF");
        ARouter.getInstance().build("/workbench/WorkNoticeListActivity").navigation();
    }

    /**
     * Stays 0 until the first pre-draw. Until then onOffsetChanged computes a padding of 0.
     */
    private int ivHeadBgHeight;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventUpdateUserIcon event) {
        // Reloads the profile in the same way as getUserInfo, whenever an icon-update event
        // arrives.
        UserInfoManager.getUserInfo(UserInfoManager.getTokenBean().getLxAccount(), new UserInfoManager.UserInfoListener() {

            @Override
            public void obtainSuccess(final UserInfoBean userInfo) {
                if (userInfo == null) {
                    mView.getUserNameView().setText(mView.getString(R.string.lx_workbench_info_hi));
                    return;
                }
                HeaderImageUtil.setSingleHeaderImage(mView.getUserPortrait(), 10, userInfo);
                mView.getUserNameView().setText(mView.getString(R.string.lx_workbench_info_hi)  + " " + userInfo.getName());
            }

            @Override
            public void obtainFailure(String errorMsg) {
                mView.getUserNameView().setText(mView.getString(R.string.lx_workbench_info_hi));
            }
        });
    }



    /**
     * 修改UserInfo顶栏
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoUpdateEvent(UserInfoBean bean) {
        // A null bean is ignored, which leaves the header as it was.
        if (bean != null) {
            HeaderImageUtil.setSingleHeaderImage(mView.getUserPortrait(), 10, bean);
            mView.getUserNameView().setText(mView.getString(R.string.lx_workbench_info_hi) + " " + bean.getName());
        }
    }

    /**
     * 网络状态变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNetWorkReconnection(NetWorkStateEvent event) {
        // Any state other than -1 hides the no-network banner.
        if (event.getNetState() != -1) {
            mView.getNoNetworkView().setVisibility(View.GONE);
        } else {
            mView.getNoNetworkView().setVisibility(View.VISIBLE);
            mView.getNoNetworkView().setText((mView.getString(R.string.lx_workbench_nonet)));
        }
    }

    /**
     * 极光消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJushEvent(JpushMsgEvent event) {
        // Only a message with text triggers a new unread-count request.
        if (event != null && !StringUtils.isNull(event.pushMsg)) {
            // 请求未读信息
            requestNotice();
        }
    }

    /**
     * 工作台信息更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void threadMode(EventWorkBench event) {
        if (event != null) {
            // The two type checks are independent, so one event can remove a meeting and also
            // reload the list.
            if ("event_remove_meeting".equals(event.getType())) {
                removeMeeting();
            }
            if ("event_refresh_workbench".equals(event.getType())) {
                requestWorkList(true);
            }
        }
    }

    private void removeMeeting() {
        // Only the first entry whose business type parses to 3 is removed. The break stops the
        // loop right after the removal, so no index shifts afterwards. Null entries and
        // non-numeric types are skipped.
        for (int i = 0; i < workList.size(); i++) {
            WorkBenchListAbstractBean workBenchListAbstractBean = workList.get(i);
            if (workBenchListAbstractBean != null) {
                if (StringUtils.canParseInt(workBenchListAbstractBean.getBusinessType())) {
                    if (3 == Integer.parseInt(workBenchListAbstractBean.getBusinessType())) {
                        workList.remove(i);
                        break;
                    }
                }
            }
        }
        // The adapter is notified even when nothing was removed.
        workListAdapter.notifyDataSetChanged();
    }

    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // This is the fraction of the collapse. For example, an offset of -150 with a total range
        // of 300 gives 0.5.
        float alphaPercent = (Math.abs(verticalOffset * 1.0f)) / (appBarLayout.getTotalScrollRange());
        mView.getToolbar().setBackgroundColor(changeAlpha(Color.WHITE, alphaPercent));
        // With a fraction of 0.5 and a stored height of 450, the top padding becomes -225, so the
        // header moves up by half of its slide distance.
        int topMargin = (int) (alphaPercent * ivHeadBgHeight);
        mView.getHeadBg().setPadding(0, -topMargin, 0, 0);
        // Text and icon switch to the light style only when the bar is fully expanded. Any offset
        // other than 0 uses the dark style.
        if (verticalOffset == 0) {
            mView.getUserNameView().setTextColor(mView.getColor(R.color.white));
            mView.getShrotcutMenuView().setImageResource(R.mipmap.lx_workbench_shortcut_menu);
        } else {
            mView.getUserNameView().setTextColor(mView.getColor(R.color.color_333333));
            mView.getShrotcutMenuView().setImageResource(R.mipmap.lx_workbench_shortcut_menu_black);
        }
    }

    /**
     * Keeps the RGB values and scales only the alpha. For white at 0.5, alpha becomes (int)(255 ×
     * 0.5) = 127.
     */
    private int changeAlpha(int color, float fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = (int) (Color.alpha(color) * fraction);
        return Color.argb(alpha, red, green, blue);
    }

}
