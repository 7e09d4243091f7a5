/*
 * Shows category strings in a two-column grid inside a popup anchored to a view, and highlights
 * the selected one. The constructor picks a default selection and wires the grid into the layout
 * from onCreateContentView. showPopupWindow measures the content and places it above the anchor,
 * with a different background, when the room below is too small. Tapping a cell stores it as the
 * selection, redraws the grid and reports the category through OnCategoryItemClick.
 */
package com.calsalia.appcenter.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.appcenter.R;
import com.calsalia.basiclib.utils.DensityUtil;
import com.calsalia.basiclib.utils.DeviceInfoUtils;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class AppCategoryPopupWindow extends BasePopupWindow {

   private final List<String> mCategoryList;
   private View rootView;
   private RelativeLayout rlBg;
   /**
    * Compared against each cell in convert to decide highlighting; it is non-null after
    * construction, so the equals call there has a receiver.
    */
   private String mCurrentSelectCategory;

   private OnCategoryItemClick mOnCategoryItemClick;

   @Override
   protected Animation onCreateShowAnimation() {
       return null;
   }

   @Override
   protected Animation onCreateDismissAnimation() {
       return  null;
   }

   /**
    * The default selection is the last entry; an empty or null list leaves an empty string, which
    * matches no cell. initView runs only after mCategoryList is assigned because the adapter is
    * built from it.
    */
   public AppCategoryPopupWindow(Context context, List<String> categoryList) {
       super(context);
       this.mCategoryList = categoryList;
       if (mCategoryList != null && mCategoryList.size() > 0) {
           mCurrentSelectCategory = mCategoryList.get(mCategoryList.size() - 1);
       } else {
           mCurrentSelectCategory = "";
       }
       initView();
   }

   private void initView() {
       rlBg = (RelativeLayout) findViewById(R.id.ll_popup_rv_category);
       View view = findViewById(R.id.layout_popup_rv_category);
       // A click on this view, rather than on a grid cell, closes the popup.
       view.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               dismiss();
           }
       });
       RecyclerView rvList = (RecyclerView) findViewById(R.id.popup_rv_category_list);
       rvList.setLayoutManager(new GridLayoutManager(getContext(),2));
       rvList.setAdapter(new CategoryAdapter(R.layout.item_popup_category, mCategoryList));
   }

    /**
     * measure(0, 0) passes unspecified specs, so the measured size is the content's natural size.
     * Example: on a 1920 px screen, an anchor at y 1700 that is 100 px tall, with a 132 px
     * reserve, leaves -12 px below; that is less than a 600 px popup, so the offset becomes -600 -
     * 50 = -650 and the bg_category_down background is used.
     */
    @Override
    public void showPopupWindow(View targetView) {
        View contentView = this.getPopupWindow().getContentView();//获取弹窗view的contentView对象


        int[] location = new int[2];//创建准备接收传递location中x，y的数组
        int[]  tagviewLocation = new int[2];//创建准备接收目标控件tagView中x，y的数组
        targetView.getLocationOnScreen(tagviewLocation);//获取目标控件tagView的x，y
        int tagViewHeight = targetView.getHeight();//获取目标控件tagView的高

        int screenHeight = DeviceInfoUtils.getScreenHeight(targetView.getContext());//屏幕的总高
        int screenWidth = DeviceInfoUtils.getScreenWidth(targetView.getContext());//屏幕的总宽

        contentView.measure(0, 0);//获取content测量后的宽高
        int contentViewHeight= contentView.getMeasuredHeight();//获取弹窗的高
        int contentViewWidth=contentView.getMeasuredWidth();//获取弹窗的宽

        int bottomReserve = DensityUtil.dip2px(getContext(),44);//底部预留的高度

        /**
         * 当目标控件底部到屏幕底部的剩余空间（减去预留高度）小于弹窗内容的高度时，弹窗向上显示
         */
        if (screenHeight - tagviewLocation[1] - tagViewHeight-bottomReserve < contentViewHeight){


            //把x值设置为屏幕的宽减去弹窗的宽，即靠屏幕最右边
            location[0] =screenWidth-contentViewWidth;
            //把y值设置为当前目标控件的y -此时弹窗的高度
            location[1] =tagviewLocation[1] -contentViewHeight;
            // 设置弹窗偏移 向上

            setOffsetY(-contentViewHeight - tagViewHeight / 2);
            rlBg.setBackgroundResource(R.drawable.bg_category_down);
        } else {
            // Enough room: only raise the popup by half the anchor's height.
            setOffsetY(-tagViewHeight / 2);

            rlBg.setBackgroundResource(R.drawable.bg_category);
        }
        super.showPopupWindow(targetView);
    }

    @Override
   public View onCreateContentView() {
       rootView = createPopupById(R.layout.popup_category_app_layout);
       return rootView;
   }

    public void setCurrentSelectCategory(String currentSelectCategory) {
        this.mCurrentSelectCategory = currentSelectCategory;
    }

    public void setOnCategoryItemClick(OnCategoryItemClick onCategoryItemClick) {
        this.mOnCategoryItemClick = onCategoryItemClick;
    }

    public interface OnCategoryItemClick {
        void onClick(String category);
    }

    class CategoryAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        private CategoryAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final String item) {
            TextView textView = helper.getView(R.id.text);
            textView.setText(item);
            //判断是否选中
            if (mCurrentSelectCategory.equals(item)){
                textView.setTextColor(AppCategoryPopupWindow.this.getContext().getResources().getColor(R.color.white));
                textView.setBackgroundResource(R.drawable.circle_btn_blue_bg);
            } else {
                textView.setTextColor(AppCategoryPopupWindow.this.getContext().getResources().getColor(R.color.color_black_light));
                textView.setBackgroundResource(R.drawable.circle_btn__white_bg);
            }
            textView.setTag(item);
            //点击切换选中的分类
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap changes nothing; otherwise notifyDataSetChanged
                    // rebinds every cell so the old highlight is cleared before the callback runs.
                    if (mOnCategoryItemClick != null) {
                        String category = v.getTag().toString();
                        mCurrentSelectCategory = category;
                        notifyDataSetChanged();
                        mOnCategoryItemClick.onClick(category);
                    }
                }
            });
        }
    }
}
