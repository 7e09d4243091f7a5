/*
 * Shows a full-screen dialog with a three-column grid of quick entries, read from the shared data
 * holder each time show runs and cleared on dismiss. The constructor runs initView and then
 * initData, and initData needs the recycler view that initView finds. Tapping an entry opens its
 * schema, or shows a toast when the schema is empty. Separately, the
 * lx_workquick_config_longxiaohu_ll row opens the configured little-lakelet API URL under a string
 * resource name, and the close icon dismisses the dialog.
 */
package com.calsalia.workbench.mvp.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.modulebase.business.apiconfiguration.ApiConfigurationManager;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.workbench.R;
import com.calsalia.workbench.adapter.WorkQuickConfigRecycleAdapter;
import com.calsalia.workbench.entity.WorkQuickConfigEntity;

import java.util.ArrayList;

/**
 * 快速配置对话框
 */
public class WorkQuickConfigDialog extends Dialog implements View.OnClickListener {

    /**
     * Looked up in initView but not read anywhere else in the dialog.
     */
    private RelativeLayout lx_workquick_main_rl;
    private RecyclerView recyclerView;
    private WorkQuickConfigRecycleAdapter mAdapter;
    /**
     * Starts empty; onClick replaces it, together with appName, before opening a URI.
     */
    private String  schema = "";
    private final Context mContext;
    private String appName;
    private TextView lxhuTv;
    private ImageView lxhuImageView;

    private ImageView closeImageView;

    private WorkQuickConfigDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        // The views must exist before initData wires the adapter and the animation onto them.
        initView();
        initData();
    }

    public WorkQuickConfigDialog(@NonNull Context context) {
        this(context, R.style.dialog_style_workquick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Both dimensions are set to FILL_PARENT, the older name of MATCH_PARENT, so the dialog
        // window covers the screen.
        layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    private void initView() {
        setContentView(R.layout.dialog_workquick_config);
        lx_workquick_main_rl = (RelativeLayout) findViewById(R.id.lx_workquick_config_main_rl);
        findViewById(R.id.lx_workquick_config_longxiaohu_ll).setOnClickListener(this);
        findViewById(R.id.lx_workquick_config_dialog_close).setOnClickListener(this);
        lxhuImageView = (ImageView)findViewById(R.id.lx_workquick_config_longxiaohu_icon);

        lxhuTv = (TextView) findViewById(R.id.lx_workquick_config_longxiaohu_tv);
        recyclerView = (RecyclerView) findViewById(R.id.lx_workquick_config_recyclerview);

    }

    private void initData() {
        // The grid has three columns, so nine entries fill three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mAdapter = new WorkQuickConfigRecycleAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_shoot_in));

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only a tap on the lx_workquick_tab_layout child view of an item is handled; taps
                // on other child views are ignored.
                if (view.getId() == R.id.lx_workquick_tab_layout) {
                    WorkQuickConfigEntity tabsBean = (WorkQuickConfigEntity) adapter.getItem(position);
                    String scheme = tabsBean.getSchema();
                    if (!TextUtils.isEmpty(scheme)) {
                        SchemeUtil.openCommonURI(mContext, scheme, "", "1", false);
                    } else {
                        // An entry with no schema shows a toast instead of opening anything.
                        ToastUtils.showShort("敬请期待");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The early return keeps the close button from reaching the openCommonURI call below.
        if (v.getId() == R.id.lx_workquick_config_dialog_close) {
            dismiss();
            return;
        }else if (v.getId() == R.id.lx_workquick_config_longxiaohu_ll) {
            appName = getContext().getString(R.string.lx_workquick_longxiaohu);
            // The URI comes from the API configuration at click time, so the value current then is
            // used.
            schema = ApiConfigurationManager.getInstance().getConfigurations().getLittleLakeletApi();
        }
        // Only the close view and the lx_workquick_config_longxiaohu_ll row use this listener, so
        // control gets here only from the row, after the two fields above are set.
        SchemeUtil.openCommonURI(mContext,schema,appName,"1",false);
    }

    @Override
    public void show() {
        // The grid is refilled from the holder on each show, so entries set through setTabs since
        // the last show appear.
        mAdapter.replaceData(WorkQuickConfigDialogDataHolder.instance().getTabs());
        super.show();
    }

    @Override
    public void dismiss() {
        // Clearing the grid on dismiss means entries appear again only through the next show.
        mAdapter.replaceData(new ArrayList<WorkQuickConfigEntity>());
        super.dismiss();

    }
}
