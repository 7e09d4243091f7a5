/*
 * Main app center screen: a banner header sits above a 4-column grid of app sections. initData
 * shows a placeholder banner, then asks the presenter for banners, cached apps and fresh apps, and
 * the presenter answers through refreshBanner, refreshAppList and refreshAppRedPoint. Red points
 * are requested on every onResume. A section head label opens a lazily built category popup, and
 * the menu icon opens a shortcut popup. The fragment is subscribed to EventBus from onCreateView
 * to onDestroyView, so a FreshAppEvent from AppEditActivity reloads the list.
 */
package com.calsalia.appcenter.mvp.ui.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.rongcloud.rce.ui.group.CreateGroupActivity;
import cn.rongcloud.rce.ui.picker.BasePickActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calsalia.appcenter.R;
import com.calsalia.appcenter.adapter.AppAdapter;
import com.calsalia.appcenter.entity.AppRedPointEntity;
import com.calsalia.appcenter.entity.AppSectionEntity;
import com.calsalia.appcenter.entity.BannerEntity;
import com.calsalia.appcenter.event.FreshAppEvent;
import com.calsalia.appcenter.mvp.constract.AppCenterContract;
import com.calsalia.appcenter.mvp.model.AppCenterModel;
import com.calsalia.appcenter.mvp.presenter.AppCenterPresenter;
import com.calsalia.appcenter.widgets.AppCategoryPopupWindow;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.base.fragment.BaseMvpFragment;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.PermissionUtils;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.databaselib.table.AppEntity;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.event.EventFreshAppRedPoint;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPop;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPopFactory;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPopListBean;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.schema.SchemaUtils;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.utils.GlideImageUtil;
import com.calsalia.modulebase.utils.scan.Scanner;
import com.calsalia.modulebase.widgets.bannerview.ImageCycleView;
import com.calsalia.modulebase.widgets.bannerview.ImageCycleViewListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppCenterFragment extends BaseMvpFragment<AppCenterPresenter> implements AppCenterContract.View,View.OnClickListener {
    private RecyclerView mRvApp;
    private AppAdapter mAppAdapter;

    /**
     * Inflated on its own and added to the adapter as a header, so the banner scrolls with the
     * grid.
     */
    private View mBannerContainer;
    private ImageCycleView<BannerEntity> mBannerView;
    private LinearLayout mIndicatorGroup;
    /**
     * Null until the first section head click, then reused.
     */
    private AppCategoryPopupWindow mAppCategoryPopupWindow;
    private ImageView ivAppCenterMenu;

    /**
     * Rebuilt on each menu click; the field lets the item callback dismiss the current popup.
     */
    private ShortcutPop mShortcutPop;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_app_center;
    }

    @Override
    public void initPresenter() {
        mPresenter = new AppCenterPresenter(new AppCenterModel(RepositoryManager.getInstance()),this);
        new ImageView(getContext()).setImageResource(com.calsalia.appcenter.R.mipmap.ac_app_add);
    }

    @Override
    protected void initView() {
        mRvApp = (RecyclerView) rootView.findViewById(R.id.rv_app);
        ivAppCenterMenu = (ImageView) rootView.findViewById(R.id.iv_appcenter_menu);

        // No parent is given because the view is attached later as an adapter header, not to this
        // layout.
        mBannerContainer = getLayoutInflater().inflate(R.layout.banner_layout, null, false);
        mBannerView = (ImageCycleView<BannerEntity>) mBannerContainer.findViewById(R.id.icv_banner);
        mIndicatorGroup = (LinearLayout) mBannerContainer.findViewById(R.id.ll_indicator);

        mRvApp.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each time the grid stops scrolling, the banner advances one image.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mBannerView.slidingToNext();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        ivAppCenterMenu.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A single banner with an empty path is shown at once. initContentView draws it as the
        // local default image until refreshBanner brings real data.
        ArrayList<BannerEntity> bannerEntities = new ArrayList<>();
        bannerEntities.add(new BannerEntity("",""));
        refreshBannerView(bannerEntities);
        mPresenter.getBannerList();
        mRvApp.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mAppAdapter = new AppAdapter(R.layout.item_app_layout, R.layout.item_app_section_head, new ArrayList<>(),getActivity());
        mRvApp.setAdapter(mAppAdapter);
        // The header is added after the adapter is set, so the banner sits above the first
        // section.
        mAppAdapter.addHeaderView(mBannerContainer);
        mAppAdapter.setOnHeadLabelClickListener(new AppAdapter.OnHeadLabelClickListener() {
            @Override
            public void onClick(View v) {
                // Built on first use, so the categories come from mPresenter.getCategory() at that
                // moment and are not rebuilt later.
                if (mAppCategoryPopupWindow == null) {
                    initCategoryPopupWindow();
                }
                mAppCategoryPopupWindow.showPopupWindow(v);
                // The offset is 20dp converted with dp2px.
                mAppCategoryPopupWindow.setOffsetX((int) dp2px(20));
            }
        });
        // The presenter is asked to refresh from cache before getAppList(false) is sent.
        mPresenter.refreshUiByCache();
        mPresenter.getAppList(false);
    }

    //dp转px
    public float dp2px(float dpVal) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 20dp at density
        // 2.625 gives 52.5 + 0.5 = 53.0, which becomes 53.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5f);
    }

    private void initCategoryPopupWindow() {
        // The popup gets its own copy of the category list.
        mAppCategoryPopupWindow = new AppCategoryPopupWindow(getContext(), new ArrayList<>(mPresenter.getCategory()));
        mAppCategoryPopupWindow.setOnCategoryItemClick(new AppCategoryPopupWindow.OnCategoryItemClick() {
            @Override
            public void onClick(String category) {
                mPresenter.switchAppCategory(category);
                mAppCategoryPopupWindow.dismiss();
            }
        });
    }

    @Override
    public void refreshBanner(List<BannerEntity> data) {
        refreshBannerView(data);
    }

    @Override
    public void refreshAppList(List<AppSectionEntity> data) {
        // A null or empty result is ignored, so the list already shown stays in place.
        if(data != null && !data.isEmpty()){
            mAppAdapter.replaceData(data);
        }
    }

    @Override
    public void refreshAppRedPoint(List<AppRedPointEntity> data) {
        for(AppRedPointEntity redPoint : data){
            AppEntity entity = new AppEntity();
            entity.setAppId(redPoint.getAppId());
            // The probe wraps an AppEntity holding only the app id. It matches only if
            // AppSectionEntity equality compares ids, and red points with no match are skipped.
            int index = mAppAdapter.getData().indexOf(new AppSectionEntity(entity));
            if (index < 0) {
                continue;
            }
            // The shown AppEntity is updated in place, and one notifyDataSetChanged after the loop
            // redraws every cell.
            AppEntity app = mAppAdapter.getData().get(index).t;
            app.setShowType(redPoint.getShowType());
            app.setUnReadCount(redPoint.getNum());
        }
        mAppAdapter.notifyDataSetChanged();
        // The flag depends only on whether any red point entries arrived, not on whether they
        // matched an app.
        if(data.size() > 0){
            EventBusUtils.post(new EventFreshAppRedPoint(true));
        }else{
            EventBusUtils.post(new EventFreshAppRedPoint(false));
        }
    }

    private void refreshBannerView(List<BannerEntity> banners) {
        if (banners == null) {
            return;
        }
        ImageCycleViewListener listener = new ImageCycleViewListener<BannerEntity>() {
            @Override
            public void onImageClick(BannerEntity info, int postion, View imageView) {
                // The click statistic is only recorded for a non-null banner.
                if (info != null) {
                    BuryStatisticsUtil.onDynamicClick("BANNER");
                }
                AppCenterFragment.this.onBannerImageClick(info);
            }

            @Override
            public View initContentView(BannerEntity bannerEntity, ViewGroup parent, int postion) {
                View mView = LayoutInflater.from(getContext()).inflate(R.layout.item_banner_layout, parent, false);
                ImageView mImageView = (ImageView) mView.findViewById(R.id.iv_adcycle_view);
                // An empty path, as used by the placeholder banner, shows the local default
                // drawable. Any other path is loaded through GlideImageUtil with default_banner
                // passed along.
                if ("".equals(bannerEntity.getPath())) {
                    mImageView.setImageResource(R.drawable.lx_application_default);
                } else {
                    GlideImageUtil.getInstance().loadImage(getActivity(), bannerEntity.getPath(), mImageView, R.drawable.default_banner);
                }
                return mView;
            }
        };
        // The indicator group is set before the images, and cycling starts after both are in
        // place.
        mBannerView.setCircleGroup(mIndicatorGroup);
        mBannerView.setImageResources(banners, listener);
        mBannerView.startImageCycle();
    }

    private void onBannerImageClick(BannerEntity data) {
        SchemeUtil.openCommonURI(getContext(), data.getUrl(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so counts are requested again after returning from another screen.
        mPresenter.getAppRedPoint();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is tied to the view's lifetime and ends in onDestroyView, so events only
        // arrive while mAppAdapter's views exist.
        EventBusUtils.register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        EventBusUtils.unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void threadMode(FreshAppEvent event) {
        if (mAppCategoryPopupWindow != null) {
            mAppCategoryPopupWindow.setCurrentSelectCategory("其他应用");
        }
        mPresenter.getAppList(true);
    }


    @Override
    public void onClick(View v) {
        // Only the menu icon is given this listener in initView.
        if (v.getId() == R.id.iv_appcenter_menu) {
            mShortcutPop = ShortcutPopFactory.createCommonPop(getActivity(), new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The popup is dismissed before the item is checked, so it closes even when
                    // the item is null.
                    mShortcutPop.dismiss();
                    ShortcutPopListBean shortcutBean = (ShortcutPopListBean) adapter.getItem(position);
                    if (shortcutBean == null) {
                        return;
                    }
                    // Positions 1 and 3 have fixed actions. Every other position opens its schema.
                    if (position == 1) { //扫一扫
                        checkScanPermission();
                    } else if (position == 3) { //发起群聊
                        BasePickActivity.startPickActivity(getActivity(), CreateGroupActivity.class, null, null, 1000, 1);
                    } else {
                        String schema = shortcutBean.getSchema();
                        // Placeholders are filled in: {lxAccount} becomes the account, or what
                        // repNull returns for null, and {appkey} is removed. For example,
                        // "x?u={lxAccount}&k={appkey}" with account "abc" becomes "x?u=abc&k=".
                        if (!TextUtils.isEmpty(schema)) {
                            String lxAccountStr = StringUtils.repNull(UserInfoManager.getTokenBean().getLxAccount());
                            schema = schema.replace("{lxAccount}", lxAccountStr).replace("{appkey}","");
                        }
                        String targetUrl;
                        // Only position 2 is passed through SchemaUtils.scheduleUrl; the others
                        // open their schema directly.
                        if (position == 2) { //日程
                            targetUrl = SchemaUtils.scheduleUrl(schema);
                        } else {
                            targetUrl = schema;
                        }
                        SchemeUtil.openCommonURI(getContext(), targetUrl, "", "1", false);
                    }
                }
            });
            mShortcutPop.showPopupWindow(v);
        }
    }

    public void checkScanPermission() {
        // The statistic is recorded before the permission request, so it counts every tap,
        // including denied ones.
        BuryStatisticsUtil.onDynamicClick("SCAN_C");
        // Requests CAMERA through RxPermissions. Success starts the scanner, and both failure
        // callbacks show the same toast.
        PermissionUtils.requestPermission(new PermissionUtils.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                Scanner.getInstance().scan();
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                ToastUtils.showShort((String) BaseApplication.getInstance().getResources().getText(com.calsalia.componentservice.R.string.tip_permission_defined_and_never_ask));
            }

            @Override
            public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
                ToastUtils.showShort((String) BaseApplication.getInstance().getResources().getText(com.calsalia.componentservice.R.string.tip_permission_defined_and_never_ask));
            }
        }, new RxPermissions(getActivity()), Manifest.permission.CAMERA);
    }
}
