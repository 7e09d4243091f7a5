/*
 * Shows a sectioned list of apps for rating, where headers are left-padded text and items show
 * icon, name, short description and a star rating. Tapping an item records SHOW_APP_DETAIL and
 * opens the app's detail page. It does this through a browser scheme URL built from the detail
 * endpoint and the app id read from the row's tag.
 */
package com.calsalia.appcenter.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.appcenter.R;
import com.calsalia.appcenter.entity.AppSectionEntity;
import com.calsalia.basiclib.utils.DensityUtil;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.constant.APIConstantNet;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.utils.GlideImageUtil;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class AppScoreAdapter extends BaseSectionQuickAdapter<AppSectionEntity, BaseViewHolder> implements View.OnClickListener {

    public AppScoreAdapter(int layoutResId, int sectionHeadResId, List<AppSectionEntity> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, AppSectionEntity item) {
        View viewLabel = helper.getView(R.id.item_tv_head_label);
        // 16 dp is converted to pixels for the left padding; the other sides are set to zero.
        viewLabel.setPadding(DensityUtil.dip2px(mContext, 16), 0,
                0, 0);
        helper.setText(R.id.item_tv_head_label, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppSectionEntity item) {
        helper.setText(R.id.item_tv_app_name, item.t.getName());
        ImageView ivIcon = helper.getView(R.id.item_iv_app_icon);
        GlideImageUtil.getInstance().loadImage(mContext, item.t.getIconPath(), ivIcon,R.mipmap.app_default);
        helper.setText(R.id.item_tv_app_desc, item.t.getShortDesc());
        MaterialRatingBar ratingBar = helper.getView(R.id.item_mrb_score);
        // The score is stored as a string and parsed here, so a null or non-numeric score throws
        // instead of showing a rating.
        ratingBar.setRating(Float.valueOf(item.t.getScore()));
        View rlRoot = helper.getView(R.id.item_rl_root);
        rlRoot.setTag(item);
        // The adapter itself is the shared listener, and the item is read back from the row's tag
        // on click.
        rlRoot.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The id check limits handling to item rows, the only views given this listener.
        if (v.getId() == R.id.item_rl_root) {
            onAppDetailClick(v);
        }
    }

    private void onAppDetailClick(View v) {
        BuryStatisticsUtil.onDynamicClick("SHOW_APP_DETAIL");
        String browserUrlPrefix = "lflx://browser?url=";
        // The URL is the browser prefix, then the detail endpoint, then the app id, joined with no
        // separator, so any separator must already end the endpoint constant.
        String toUrl = browserUrlPrefix.concat(APIConstantNet.app_details).concat(((AppSectionEntity) v.getTag()).t.getAppId());
        SchemeUtil.openCommonURI(mContext, toUrl, true);

    }
}
