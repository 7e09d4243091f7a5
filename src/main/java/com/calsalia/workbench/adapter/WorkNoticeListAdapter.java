/*
 * Binds notice rows that show an app icon, app name, time and content, with text colors set by the
 * isRead value. When a notice has a schema, tapping the row or its details link opens the schema
 * through SchemeUtil and then reports the notice's dynamicId to the presenter's isReadNotices. A
 * points button opens a popup menu whose two actions call the presenter, with the app key or the
 * notice id, and then dismiss the popup. The presenter may be null; links still open then, but
 * nothing is reported and the menu does not appear.
 */
package com.calsalia.workbench.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.basiclib.utils.DensityUtil;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.utils.GlideImageUtil;
import com.calsalia.workbench.R;
import com.calsalia.workbench.entity.WorkNoticeListEntity;
import com.calsalia.workbench.mvp.presenter.WorkNoticeListPresenter;
import com.calsalia.workbench.utils.PopupWindowUtil;

public class WorkNoticeListAdapter extends BaseQuickAdapter<WorkNoticeListEntity, BaseViewHolder> {
    private final Context mContext;
    /**
     * Holds the popup shown most recently; each showPopupWindow call replaces it, and the menu
     * buttons dismiss whatever it holds when they are tapped.
     */
    private PopupWindow mPopupWindow;
    /**
     * May be null. Each row click checks it before use, and the popup buttons depend on the popup
     * opening only when it is non-null.
     */
    private final WorkNoticeListPresenter workNoticeListPresenter;

    public WorkNoticeListAdapter(Context context, WorkNoticeListPresenter workNoticeListPresenter) {
        super(R.layout.item_worknotice);
        mContext = context;
        this.workNoticeListPresenter = workNoticeListPresenter;
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkNoticeListEntity item) {
        if (item == null) {
            return;
        }

        ImageView worknotice_appicon = (ImageView) helper.getView(R.id.lx_worknotice_appicon);
        LinearLayout ll_item_worknotice = (LinearLayout) helper.getView(R.id.ll_item_worknotice);
        TextView worknotice_appname = (TextView) helper.getView(R.id.lx_worknotice_appname);
        TextView worknotice_createtime = (TextView) helper.getView(R.id.lx_worknotice_createtime);
        TextView worknotice_content = (TextView) helper.getView(R.id.lx_worknotice_content);
        TextView worknotice_viewdetails = (TextView) helper.getView(R.id.lx_worknotice_viewdetails);
        ImageView worknotice_points = (ImageView) helper.getView(R.id.lx_worknotice_points);
        // R.mipmap.app_default is passed as the default image for the icon.
        GlideImageUtil.getInstance().loadImage(mContext, item.getAppIcon(),
                worknotice_appicon, R.mipmap.app_default);
        worknotice_appname.setText(item.getAppName());
        worknotice_createtime.setText(item.getCreateTime());
        worknotice_content.setText(item.getContent());

        // These values are captured as finals so the click listeners created below use this item's
        // data, not whatever the recycled holder is bound to later.
        final String schema = item.getSchema();
        final String appNameText = item.getAppName();
        final String dynamicId = item.getDynamicId();
        final String isRead = item.getIsRead();
        // isRead "0" gives darker text (333333, with 666666 for the details link), while "1" makes
        // all three texts 999999; any other value leaves the colors as they were.
        if ("0".equals(isRead)) {
            worknotice_appname.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            worknotice_content.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            worknotice_viewdetails.setTextColor(mContext.getResources().getColor(R.color.color_666666));
        } else if ("1".equals(isRead)) {
            worknotice_appname.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            worknotice_content.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            worknotice_viewdetails.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        }

        if (TextUtils.isEmpty(schema)) {
            worknotice_viewdetails.setVisibility(View.INVISIBLE);
        } else {
            worknotice_viewdetails.setVisibility(View.VISIBLE);
        }

        // Both branches of this check set the details link's visibility, so this check decides how
        // the link ends up; it also decides whether the row and the link are clickable.
        if (StringUtils.isNull(schema)) {
            worknotice_viewdetails.setVisibility(View.GONE);
            worknotice_viewdetails.setClickable(false);
            ll_item_worknotice.setClickable(false);
        } else {
            worknotice_viewdetails.setVisibility(View.VISIBLE);
            worknotice_viewdetails.setClickable(true);
            ll_item_worknotice.setClickable(true);
            // The row and the details link share one action: open the schema with the app name,
            // then report dynamicId through isReadNotices if there is a presenter.
            ll_item_worknotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemeUtil.openCommonURI(mContext, schema, appNameText, "1", false);
                    if (workNoticeListPresenter == null) {
                        return;
                    }
                    workNoticeListPresenter.isReadNotices(dynamicId);
                }
            });

            worknotice_viewdetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemeUtil.openCommonURI(mContext, schema, appNameText, "1", false);
                    if (workNoticeListPresenter == null) {
                        return;
                    }
                    workNoticeListPresenter.isReadNotices(dynamicId);
                }
            });
        }


        String appKey = item.getAppKey();
        // The menu opens only when a presenter is present, because the menu's actions call the
        // presenter without checking it.
        worknotice_points.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (workNoticeListPresenter == null) {
                    return;
                }
                showPopupWindow(worknotice_points, appKey, dynamicId);
            }
        });
    }

    /**
     * Builds a new focusable popup sized to its content each time and shows it positioned from the
     * points icon.
     */
    @SuppressLint("InflateParams")
    private void showPopupWindow(View view, String appKey, String dynamicId) {

        View viewPopup = getPopupWindowContentView(appKey, dynamicId);

        mPopupWindow = new PopupWindow(viewPopup,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);

        // An empty ColorDrawable gives the popup a transparent background.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());

        int[] outLoc = PopupWindowUtil.calculatePopWindowPos(view, viewPopup);

        // x centers the popup's measured width on the computed point and shifts it right by
        // dip2px(8); y centers its measured height. With outLoc {500, 300}, a 200x100 popup and a
        // 16 px shift, the popup appears at (416, 250).
        int x = outLoc[0] - viewPopup.getMeasuredWidth() / 2 + DensityUtil.dip2px(mContext, 8.0F);
        int y = outLoc[1] - viewPopup.getMeasuredHeight() / 2;
        mPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, x, y);
    }

    /**
     * Inflates the menu with no parent and wires its two buttons. One sends appKey to
     * setNoticeSettings, the other sends dynamicId to deleteNotices, and both then dismiss the
     * current popup.
     */
    @SuppressLint("InflateParams")
    private View getPopupWindowContentView(String appKey, String dynamicId) {
        View viewPop = LayoutInflater.from(mContext).inflate(R.layout.popup_notice_item_point_layout, null);
        viewPop.findViewById(R.id.lx_worknotice_notices_no_receive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workNoticeListPresenter.setNoticeSettings(appKey);
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        viewPop.findViewById(R.id.lx_worknotice_notices_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workNoticeListPresenter.deleteNotices(dynamicId);
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        return viewPop;
    }
}
