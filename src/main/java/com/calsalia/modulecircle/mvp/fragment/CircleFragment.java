/*
 * Hosts the work-circle feed screen as a passive MVP view: it looks up its widgets, hands them to
 * CirclePresenter through the contract getters, and forwards clicks and lifecycle events to it.
 * The presenter is built in initPresenter over a CircleModel backed by the shared
 * RepositoryManager, and initView calls mPresenter, so it relies on initPresenter having run
 * first. initData reads the cache before requesting network data. A header shortcut menu leads to
 * camera scanning, group creation or scheme-based pages.
 */
package com.calsalia.modulecircle.mvp.fragment;

import android.Manifest;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.rongcloud.rce.ui.group.CreateGroupActivity;
import cn.rongcloud.rce.ui.picker.BasePickActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.base.fragment.BaseMvpFragment;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.PermissionUtils;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPop;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPopFactory;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPopListBean;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.schema.SchemaUtils;
import com.calsalia.modulebase.utils.scan.Scanner;
import com.calsalia.modulecircle.R;
import com.calsalia.modulecircle.mvp.contract.CircleContract;
import com.calsalia.modulecircle.mvp.model.CircleModel;
import com.calsalia.modulecircle.mvp.presenter.CirclePresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

public class CircleFragment extends BaseMvpFragment<CirclePresenter> implements CircleContract.View {

    /**
     * Set in onAttach and returned by the getContext override below.
     */
    private Context context;
    private RecyclerView rvCircle;
    private SmartRefreshLayout refreshLayout;
    private ImageView ivCirclePub;
    private ImageView ivShortcutMenu;
    private LinearLayout permissionView;

    private RelativeLayout rlCircleHeader;
    private ShortcutPop mShortcutPop;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_circle;
    }

    @Override
    public void initPresenter() {
        // Wires the presenter to a model over the repository singleton and to this fragment as its
        // view.
        mPresenter = new CirclePresenter(new CircleModel(RepositoryManager.getInstance()), this);
    }

    @Override
    protected void initView() {
        // All lookups go through rootView; a missing id yields null, and the setOnClickListener
        // calls below would then throw.
        rvCircle = rootView.findViewById(R.id.rv_circle);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        // The permission area is the layout with id circle_layout, exposed through
        // getPermissionView.
        permissionView = rootView.findViewById(R.id.circle_layout);

        rlCircleHeader = rootView.findViewById(R.id.rl_circle_header);
        ivCirclePub = rootView.findViewById(R.id.iv_circle_pub);
        ivShortcutMenu = rootView.findViewById(R.id.iv_shortcut_menu);

        // Called only after rvCircle and refreshLayout are assigned, because the getters available
        // to the presenter return these fields.
        mPresenter.initRecyclerView();
        ivCirclePub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickPub();
            }
        });
        rlCircleHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickTitle();
            }
        });

        ivShortcutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new popup is built on every click and stored in mShortcutPop so the item
                // listener can dismiss it.
                mShortcutPop = ShortcutPopFactory.createCommonPop(getActivity(), new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                        // The popup closes before any action, even when the tapped item has no
                        // data.
                        mShortcutPop.dismiss();
                        ShortcutPopListBean data = (ShortcutPopListBean)adapter.getItem(position);

                        if (data == null) {
                            return;
                        }

                        // Items are dispatched by position, not content: 1 scans, 3 opens group
                        // creation, and 2 and every other position open the item's scheme;
                        // reordering the menu changes what each tap does.
                        if (position == 1) {
                            //做扫一扫
                            checkScanPermission();
                        } else if (position == 3) {
                            // 跳到创建群聊界面
                            BasePickActivity.startPickActivity(getActivity(), CreateGroupActivity.class,null, null, 1000, 1);
                        } else {
                            // 跳转到 创建日程等业务
                            String scheme = data.getSchema();
                            // Placeholders are filled only for a non-empty scheme: {lxAccount}
                            // becomes the user's account via StringUtils.repNull and {appkey} is
                            // removed, so a scheme ending in u={lxAccount}&k={appkey} ends in
                            // u=<account>&k= afterwards.
                            if (!TextUtils.isEmpty(scheme)) {
                                scheme = scheme.replace("{lxAccount}", StringUtils.repNull(UserInfoManager.getTokenBean().getLxAccount()));
                                scheme = scheme.replace("{appkey}", "");
                            }
                            // Position 2 additionally goes through SchemaUtils.scheduleUrl after
                            // substitution, even when the scheme is empty.
                            if (position == 2) {
                                scheme = SchemaUtils.scheduleUrl(scheme);
                            }
                            // An empty or null scheme is still passed on unchanged.
                            SchemeUtil.openCommonURI(getContext(), scheme, "", "1", false);
                        }
                    }
                });
                // The popup is anchored to the tapped menu icon.
                mShortcutPop.showPopupWindow(v);
            }
        });
    }

    //检测是否拥有相机权限
    public void checkScanPermission() {
        // The click is recorded before the permission request, so it counts whether or not the
        // camera is granted.
        BuryStatisticsUtil.onDynamicClick("SCAN_C");
        // Requests CAMERA through RxPermissions bound to the host activity; scanning starts only
        // on success.
        PermissionUtils.requestPermission(new PermissionUtils.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                Scanner.getInstance().scan();
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                // Both failure paths show the same toast, whether or not the user chose not to be
                // asked again.
                ToastUtils.showShort((String) BaseApplication.getInstance().getResources().getText(com.calsalia.componentservice.R.string.tip_permission_defined_and_never_ask));
            }

            @Override
            public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
                ToastUtils.showShort((String) BaseApplication.getInstance().getResources().getText(com.calsalia.componentservice.R.string.tip_permission_defined_and_never_ask));
            }
        }, new RxPermissions(getActivity()), Manifest.permission.CAMERA);
    }


    /**
     * The cache is read before the network call is made, and requestData receives true on this
     * first load.
     */
    @Override
    protected void initData() {

        // 读缓存并更新UI
        mPresenter.refreshUiByCache();
        // 请求网络数据
        mPresenter.requestData(true);
    }

    /**
     * Fragment 可见时被调用
     */
    @Override
    public void onResume() {
        super.onResume();
        // The presenter is notified after the superclass has handled the resume.
        mPresenter.onResume();
    }

    /**
     * Fragment 不可见时被调用
     */
    @Override
    public void onPause() {
        super.onPause();
        // The presenter is notified after the superclass has handled the pause.
        mPresenter.onPause();
    }

    @Override
    @Nullable
    public Context getContext() {
        return context;
    }

    /**
     * These getters return the fields set in initView, so they are null if called before initView
     * runs.
     */
    @Override
    public RecyclerView getRecyclerView() {
        return rvCircle;
    }

    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public ImageView getCirclePubView() {
        return ivCirclePub;
    }

    @Override
    public LinearLayout getPermissionView(){
        return permissionView;
    }
}
