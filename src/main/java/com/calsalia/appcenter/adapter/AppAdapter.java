/*
 * Binds a sectioned list of apps, where header entries carry labels and item entries wrap an
 * AppEntity. In normal mode a tap on an item records a click and opens its link, and a badge
 * follows the entity's show type. In edit mode badges are hidden and a tap hands the item to
 * OnAppEditListener as an add or a remove, depending on isUsual. Header right labels route to the
 * edit or score screen by their text, held in the view tag. Left labels go to
 * OnHeadLabelClickListener.
 */
package com.calsalia.appcenter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.appcenter.R;
import com.calsalia.appcenter.entity.AppSectionEntity;
import com.calsalia.basiclib.utils.NumberUtils;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.databaselib.table.AppEntity;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.utils.GlideImageUtil;
import com.calsalia.modulebase.widgets.reddot.MagicRedDotView;

import java.util.Collections;
import java.util.List;

public class AppAdapter extends BaseSectionQuickAdapter<AppSectionEntity, BaseViewHolder> implements View.OnClickListener {
    private final Context mContext;
    /**
     * Arrow drawn to the right of clickable header labels; only the first constructor sets it, so
     * with the editable constructor it stays null and no arrow is drawn.
     */
    private Drawable mRightLabelDrawable;
    /**
     * Chooses between open-on-tap mode and add/remove edit mode for every row.
     */
    private boolean editable = false;
    private OnAppEditListener mOnAppEditListener;
    private OnHeadLabelClickListener mOnHeadLabelClickListener;

    public AppAdapter(int layoutResId, int sectionHeadResId, List<AppSectionEntity> data, Context mContext) {
        super(layoutResId, sectionHeadResId, data);
        this.mContext = mContext;
        // Bounds are set from the intrinsic size because setCompoundDrawables draws using the
        // drawable's bounds.
        Bitmap bp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ac_cate_arrow);
        mRightLabelDrawable = new BitmapDrawable(mContext.getResources(), bp);
        mRightLabelDrawable.setBounds(0, 0, mRightLabelDrawable.getMinimumWidth(), mRightLabelDrawable.getMinimumHeight());
    }

    public AppAdapter(int layoutResId, int sectionHeadResId, List<AppSectionEntity> data, Context mContext, boolean editable) {
        super(layoutResId, sectionHeadResId, data);
        this.mContext = mContext;
        this.editable = editable;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, AppSectionEntity item) {
        helper.setText(R.id.item_tv_head_label, item.header);
        helper.setText(R.id.item_tv_head_right_label, item.headRightLabel);
        TextView tvLeftLabel = (TextView) helper.getView(R.id.item_tv_head_label);
        // Every header except this fixed label is clickable and shows the arrow; both branches
        // reset the view, because holders are reused across headers.
        if (!"常用应用".equals(item.header)) {
            tvLeftLabel.setOnClickListener(this);
            tvLeftLabel.setCompoundDrawables(null, null, mRightLabelDrawable, null);
        } else {
            tvLeftLabel.setOnClickListener(null);
            tvLeftLabel.setCompoundDrawables(null, null, null, null);

        }

        TextView tvRightLabel = (TextView) helper.getView(R.id.item_tv_head_right_label);
        // The label text doubles as the tag, and onClick compares it against the two fixed strings
        // to choose edit or score.
        tvRightLabel.setTag(item.headRightLabel);
        tvRightLabel.setOnClickListener(this);
        if (editable) {
            tvRightLabel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, AppSectionEntity item) {
        helper.setText(R.id.item_tv_app_name, item.t.getName());
        ImageView ivIcon = helper.getView(R.id.item_iv_app_icon);
        GlideImageUtil.getInstance().loadImage(mContext, item.t.getIconPath(), ivIcon, R.mipmap.app_default);
        ImageView ivAdd = helper.getView(R.id.item_iv_edit_add);
        ImageView ivRemove = helper.getView(R.id.item_iv_edit_remove);
        RelativeLayout rlRoot = helper.getView(R.id.item_rl_root);
        MagicRedDotView mrNumView = helper.getView(R.id.mrd_num);
        MagicRedDotView mrPointView = helper.getView(R.id.mrd_point);
        // Every listener below reads the item back from this tag rather than capturing it.
        rlRoot.setTag(item);
        if (!editable) {
            ivAdd.setVisibility(View.GONE);
            ivRemove.setVisibility(View.GONE);
            rlRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppEntity itemEntity = ((AppSectionEntity) v.getTag()).t;
                    String url = itemEntity.getLink();
                    BuryStatisticsUtil.onDynamicClick("APP_" + StringUtils.repNull(itemEntity.getAppKey()));
                    onAppOpenClick(v);
                }
            });

            // "none" hides both badges, "num" shows the count, "point" shows a dot; any other
            // value leaves both badges as they were.
            if ("none".equals(item.t.getShowType())) {
                mrPointView.setVisibility(View.GONE);
                mrNumView.setVisibility(View.GONE);

            } else if ("num".equals(item.t.getShowType())) {
                mrPointView.setVisibility(View.GONE);
                mrNumView.setVisibility(View.VISIBLE);
                String strNum = item.t.getUnReadCount();
                boolean hasNum = !TextUtils.isEmpty(strNum);
                // For example, "5" shows a count of 5, while an empty or non-numeric string such
                // as "abc" hides the count badge. Inside this branch hasNum is true, so the count
                // always comes from Integer.valueOf.
                if ((hasNum) && NumberUtils.isNumeric(strNum)) {
                    mrNumView.setUnreadCount(!hasNum ? 0 : Integer.valueOf(strNum));
                } else {
                    mrNumView.setVisibility(View.GONE);

                }

            } else if ("point".equals(item.t.getShowType())) {
                mrPointView.setVisibility(View.VISIBLE);
                mrNumView.setVisibility(View.GONE);
            }
        } else {
            mrPointView.setVisibility(View.GONE);
            mrNumView.setVisibility(View.GONE);
        }
        // The edit-mode listeners assigned here replace the open-link listener set above; only one
        // of the two edit branches can apply to an item.
        if (item.isUsual && editable) {
            ivRemove.setVisibility(View.VISIBLE);
            rlRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mOnAppEditListener) {
                        mOnAppEditListener.onRemove((AppSectionEntity) v.getTag());
                    }
                }
            });
        } else {
            ivRemove.setVisibility(View.GONE);
        }

        if (!item.isUsual && editable) {
            ivAdd.setVisibility(View.VISIBLE);
            rlRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mOnAppEditListener) {
                        mOnAppEditListener.onAdd((AppSectionEntity) v.getTag());
                    }
                }
            });
        } else {
            ivAdd.setVisibility(View.GONE);
        }

    }

    //交换数据
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(getData(), i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(getData(), i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public void setOnHeadLabelClickListener(OnHeadLabelClickListener l) {
        mOnHeadLabelClickListener = l;
    }

    public void setOnAppEditListener(OnAppEditListener l) {
        mOnAppEditListener = l;
    }

    @Override
    public void onClick(View v) {
        // Only right labels receive a tag here; a tagged view whose text matches neither string
        // does nothing, and an untagged view goes to the head label listener.
        if (null != v.getTag()) {
            if ("编辑".equals(v.getTag().toString())) {
                onEditClick();
            } else if ("应用评分".equals(v.getTag().toString())) {
                onEvalClick();
            }
        } else {
            if (null != mOnHeadLabelClickListener) {
                mOnHeadLabelClickListener.onClick(v);
            }
        }

    }

    private void onAppOpenClick(View v) {
        AppSectionEntity entity = (AppSectionEntity) v.getTag();
        String url = entity.t.getLink();
        // An item with an empty link is ignored after its click has been recorded.
        if (!TextUtils.isEmpty(url)) {
            SchemeUtil.openCommonURI(mContext, url, true);
        }

    }

    private void onEditClick() {
        BuryStatisticsUtil.onDynamicClick("APP_EDIT");
        // Each route first records its statistics event, then navigates by path through ARouter.
        ARouter.getInstance().build("/app/AppEditActivity").navigation();
    }

    private void onEvalClick() {
        BuryStatisticsUtil.onDynamicClick("APP_EVAL");
        ARouter.getInstance().build("/app/AppScoreActivity").navigation();

    }

    public interface OnHeadLabelClickListener {
        void onClick(View view);
    }

    public interface OnAppEditListener {
        void onAdd(AppSectionEntity item);

        void onRemove(AppSectionEntity item);
    }
}
