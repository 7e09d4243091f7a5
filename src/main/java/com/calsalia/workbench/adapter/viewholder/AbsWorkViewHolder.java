/*
 * Shared base for workbench cards that show a header (icon, title, page counter) above a
 * horizontally paged ViewPager of items. onBind copies the card's raw JSON items into cardItems
 * and its total into itemSum, fills the header, and installs a fresh page listener that updates
 * the counter and opens the card's detail scheme when the user drags past the last reachable page.
 * Subclasses call super.onBind first and then turn cardItems into their own entities for the pager
 * adapter, so cardItems must be set before they read it. The enableLoadMore flag stops the detail
 * page from opening more than once per bind.
 */
package com.calsalia.workbench.adapter.viewholder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.utils.glide.LxGlide;
import com.calsalia.workbench.R;
import com.calsalia.workbench.entity.WorkBenchListAbstractBean;
import com.calsalia.workbench.view.WorkIndicator;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsWorkViewHolder extends BaseWorkViewHolder {
    protected ImageView ivIcon;
    protected TextView tvTitle;
    protected TextView tvNum;
    protected ImageView ivRight;
    protected View workItemTitle;
    protected ViewPager viewPager;
    protected WorkIndicator indicator;

    /**
     * Raw item JSON of the bound card; after a non-null bind it is never null, because a missing
     * list becomes an empty one.
     */
    protected List<JsonObject> cardItems;
    private boolean enableLoadMore; //避免重复加载跳转
    private boolean dragging;//viewpager是否处于滑动状态
    private boolean isLastItem;//是否滑到最后一项
    protected int itemSum;
    /**
     * Kept so the previous bind's listener can be removed before a new one is added; otherwise a
     * recycled holder would keep firing listeners for older cards.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    public AbsWorkViewHolder(Context context) {
        super(context, R.layout.item_work_parent);
    }

    @Override
    protected void initViews() {
        workItemTitle = getView(R.id.in_work_item_title);
        ivIcon = getView(R.id.lx_workbench_module_title_icon);
        tvTitle = getView(R.id.lx_workbench_module_title);
        tvNum = getView(R.id.lx_workbench_module_nums);
        ivRight = getView(R.id.lx_workbench_module_next);
        viewPager = getView(R.id.vp_work_item_content);
        indicator = getView(R.id.work_item_indicator);
    }

    @Override
    public void onBind(WorkBenchListAbstractBean cardItem) {
        if (cardItem != null) {
            cardItems = cardItem.getItems();
            if (cardItems == null) {
                cardItems = new ArrayList<>();
            }
            // Reset on each bind so a recycled holder can open the detail page again after an
            // earlier jump.
            enableLoadMore = true;
            dragging = false;
            // itemSum comes from the sum string, or 0 when it does not parse as an int.
            if (StringUtils.canParseInt(cardItem.getSum())) {
                itemSum = Integer.parseInt(cardItem.getSum());
            } else {
                itemSum = 0;
            }
            tvTitle.setText(cardItem.getAppName());
            if (itemSum > 0) {
                tvNum.setVisibility(View.VISIBLE);
                tvNum.setText(1 + "/" + itemSum);
            } else {//= <0
                tvNum.setVisibility(View.INVISIBLE);
            }

            LxGlide.with(context).load(cardItem.getAppIcon()).placeholder(R.mipmap.app_default).error(R.mipmap.app_default)
                    .into(ivIcon);

            if (pageChangeListener != null) {
                viewPager.removeOnPageChangeListener(pageChangeListener);
            }
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // The last reachable page is index 6 when there are seven or more items,
                    // otherwise the final index; e.g. 3 items makes index 2 the last page, and 10
                    // items makes index 6 the last page.
                    if ((cardItems != null && cardItems.size() >= 7 && position == 6) || (cardItems.size() < 7 && position == cardItems.size() - 1)) {
                        isLastItem = true;
                    } else {
                        isLastItem = false;
                    }
                    // Fires only while the user drags on the last page with zero pixel offset,
                    // i.e. pulls past the end where the pager cannot move; startDetailActivity
                    // clears enableLoadMore so further callbacks do not open it again.
                    if (isLastItem && dragging && positionOffsetPixels == 0 && enableLoadMore) {
                        startDetailActivity(cardItem.getSchema(), cardItem.getAppName());
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    tvNum.setText((position + 1) + "/" + itemSum);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    dragging = state == ViewPager.SCROLL_STATE_DRAGGING;
                }
            };
            viewPager.addOnPageChangeListener(pageChangeListener);
            workItemTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDetailActivity(cardItem.getSchema(), cardItem.getAppName());
                }
            });

        }
    }

    private void startDetailActivity(String schema, String name) {
        enableLoadMore = false;
        SchemeUtil.openCommonURI(context, schema, name, "1", false,true);
    }

}
