/*
 * Shows category strings in a two-column grid popup built on BaseAnimationPopupWindow,
 * highlighting the selected one. The grid is wired each time a content view is set, not in the
 * constructor. A tap stores the tapped category, redraws the grid and passes the category to
 * OnCategoryItemClick.
 */
package com.calsalia.appcenter.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.appcenter.R;
import com.calsalia.modulebase.widgets.BaseAnimationPopupWindow;

import java.util.List;

public class AppCategoryPopupWindowTmp extends BaseAnimationPopupWindow {

   private final List<String> mCategoryList;
   private String mCurrentSelectCategory;

   private OnCategoryItemClick mOnCategoryItemClick;

   /**
    * Default selection is the last category, or an empty string for a null or empty list. An empty
    * ColorDrawable gives the popup a transparent background.
    */
   public AppCategoryPopupWindowTmp(Context context, List<String> categoryList) {
       super(context);
       this.mCategoryList = categoryList;
       if (mCategoryList != null && mCategoryList.size() > 0) {
           mCurrentSelectCategory = mCategoryList.get(mCategoryList.size() - 1);
       } else {
           mCurrentSelectCategory = "";
       }

       setBackgroundDrawable(new ColorDrawable());
   }

   /**
    * Every content view passed in gets its grid set up, so it must contain popup_rv_category_list;
    * the adapter reads mCategoryList, which is assigned only after the super constructor returns.
    */
   @Override
   public void setContentView(View contentView) {
       super.setContentView(contentView);
       initView(contentView);
   }

   private void initView(View contentView) {
       RecyclerView rvList = (RecyclerView) contentView.findViewById(R.id.popup_rv_category_list);
       rvList.setLayoutManager(new GridLayoutManager(getContext(),2));
       rvList.setAdapter(new CategoryAdapter(R.layout.item_popup_category, mCategoryList));
   }

    public void setCurrentSelectCategory(String currentSelectCategory) {
        this.mCurrentSelectCategory = currentSelectCategory;
    }

    public void setOnCategoryItemClick(OnCategoryItemClick onCategoryItemClick) {
        this.mOnCategoryItemClick = onCategoryItemClick;
    }

    interface OnCategoryItemClick {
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
                textView.setTextColor(AppCategoryPopupWindowTmp.this.getContext().getResources().getColor(R.color.white));
                textView.setBackgroundResource(R.drawable.circle_btn_blue_bg);
            } else {
                textView.setTextColor(AppCategoryPopupWindowTmp.this.getContext().getResources().getColor(R.color.color_black_light));
                textView.setBackgroundResource(R.drawable.circle_btn__white_bg);
            }
            textView.setTag(item);
            //点击切换选中的分类
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap takes effect only when a listener is set: the selection is stored,
                    // every cell is rebound to move the highlight, then the listener is told.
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
