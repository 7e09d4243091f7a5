/*
 * Shows a full-screen, swipeable image pager with a row of page dots along the bottom and a save
 * button on each page. setImageUrls adds a ViewPager filled by GalleryAdapter, then lays the dot
 * row over it. Page changes recolour the dots and pass the new index to the gesture listener. Each
 * page loads its URL through LxGlide into a zoomable PinchImageView, and only the page whose index
 * was given to setImageUrls reports load success or failure. Both listeners are plain fields read
 * when each event happens, so they can be set before or after setImageUrls.
 */
package com.calsalia.modulecircle.widgets.nineblock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calsalia.basiclib.utils.DensityUtil;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.utils.glide.LxGlide;
import com.calsalia.modulecircle.R;

import java.util.List;

/**
 * description:图片预览画廊
 */

public class CirclePreviewGallery extends RelativeLayout {
    private final Context context;
    private LinearLayout indicatorLayout;
    private OnGalleryGestureListener onGestureListener;
    private OnPhotoLoadListener onPhotoLoadListener;
    /**
     * Set once from setImageUrls and never changed by paging, so it always marks the page that was
     * first shown.
     */
    private int curPos;

    public CirclePreviewGallery(Context context) {
        this(context, null);

    }

    public CirclePreviewGallery(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePreviewGallery(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * A null or empty list returns without adding any view. An out-of-range curPos is not checked:
     * ViewPager clamps its current item, but the dot row then has no selected dot.
     */
    public void setImageUrls(List<String> list, int curPos) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int size = list.size();
        // The pager is added before the dot row, so the RelativeLayout draws the dots on top of
        // the images.
        createImageGallery(list, curPos);
        createIndicatorPoint(size, curPos);
    }

    /**
     * Stores curPos, then fills a centred horizontal row with one dot per page, pinned to the
     * bottom. With 4 pages and curPos 2 the dots read normal, normal, selected, normal.
     */
    private void createIndicatorPoint(int size, int curPos) {
        this.curPos = curPos;
        indicatorLayout = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // This margin and the dot margins below are raw pixels and are not scaled for density,
        // unlike the save button's margins.
        lp.bottomMargin = 200;

        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        addView(indicatorLayout, lp);

        for (int i = 0; i < size; i++) {
            ImageView point = new ImageView(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            if (i == curPos) {
                point.setImageResource(R.drawable.ic_indicator_selected);
            } else {
                point.setImageResource(R.drawable.ic_indicator_normal);
            }
            indicatorLayout.addView(point, params);
        }
    }


    private void createImageGallery(List<String> list, int curPos) {
        //创建viewPager
        ViewPager pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        //创建适配器
        GalleryAdapter adapter = new GalleryAdapter(list);
        pager.setAdapter(adapter);
        //设置当前项
        pager.setCurrentItem(curPos);
        // setCurrentItem runs before this listener is attached, so the first page fires no
        // onPageSelected; createIndicatorPoint sets the starting dot instead.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // indicatorLayout is assigned after this listener is attached, but the callback
                // runs only on later page changes, once setImageUrls has created the dot row.
                int childCount = indicatorLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ImageView point = (ImageView) indicatorLayout.getChildAt(i);
                    if (i == position) {
                        point.setImageResource(R.drawable.ic_indicator_selected);
                    } else {
                        point.setImageResource(R.drawable.ic_indicator_normal);
                    }
                }
                // The gesture listener gets the new index only after the dots show it.
                if (onGestureListener != null) {
                    onGestureListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * An inner, non-static class, so each page can use the gallery's context and listener fields.
     * Each page's root view is also the key object that ViewPager tracks.
     */
    class GalleryAdapter extends PagerAdapter {

        private final List<String> mData;

        GalleryAdapter(List<String> data) {
            this.mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Each page is a RelativeLayout holding the zoomable image, with a save button placed
            // over its top-right corner.
            RelativeLayout rlItemContainer = new RelativeLayout(context);
            rlItemContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            PinchImageView view = new PinchImageView(context);
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            // position is captured by the load and click callbacks, so each page reports its own
            // index.
            LxGlide.with(context).load(mData.get(position)).waterMark(UserInfoManager.getTokenBean().getLxAccount())
                    .error(R.mipmap.lx_circle_big_photo_error)
                    .override(800)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The check against curPos keeps loads of neighbouring pages that
                            // ViewPager builds off screen from firing the photo-load listener.
                            if (onPhotoLoadListener != null && curPos == position) {
                                onPhotoLoadListener.onLoadError();
                            }
                            // Returning false lets Glide carry on with its usual handling, showing
                            // the error drawable in the view.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource,
                                                       Object model, Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            if (onPhotoLoadListener != null && curPos == position) {
                                onPhotoLoadListener.onLoadComplete();
                            }
                            // Returning false lets Glide put the loaded image into the view as
                            // usual.
                            return false;
                        }
                    }).into(view);

            // A tap on the image reports the page index, not the URL.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGestureListener != null) {
                        onGestureListener.onClick(position);
                    }
                }
            });
            rlItemContainer.addView(view);

            //保存按钮
            ImageView saveMenu = new ImageView(context);
            LayoutParams saveMenuLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            saveMenuLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The top and right margins are given in dp and converted with DensityUtil.dip2px.
            saveMenuLp.topMargin = DensityUtil.dip2px(context, 60);
            saveMenuLp.rightMargin = DensityUtil.dip2px(context, 16);
            saveMenu.setLayoutParams(saveMenuLp);
            saveMenu.setImageResource(R.mipmap.lx_circle_download);
            // An ARGB hex colour: alpha 0x8C (140 of 255) gives roughly 55% opaque black behind
            // the icon.
            saveMenu.setBackgroundColor(Color.parseColor("#8C000000"));
            rlItemContainer.addView(saveMenu);
            saveMenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving starts a new load of the same URL with the same watermark; it does
                    // not reuse the drawable on screen.
                    LxGlide.with(context).load(mData.get(position)).
                            waterMark(UserInfoManager.getTokenBean().getLxAccount()).saveToJPG();
                }
            });

            // instantiateItem must add the page to the container itself. Returning that same view
            // lets isViewFromObject match it by identity and lets destroyItem remove it.
            container.addView(rlItemContainer);
            return rlItemContainer;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /**
     * Passing null turns the callbacks off, since every call site checks for null.
     */
    public void setOnGalleryGestureListener(OnGalleryGestureListener onGestureListener) {
        this.onGestureListener = onGestureListener;
    }

    /**
     * onClick fires when a page's image is tapped; onPageSelected fires after the dot row shows
     * the new page.
     */
    public interface OnGalleryGestureListener {
        void onClick(int position);

        void onPageSelected(int position);
    }


    /**
     * Called only for the page whose index equals the position given to setImageUrls.
     */
    public interface OnPhotoLoadListener {
        void onLoadComplete();

        void onLoadError();
    }

    public void setPhotoLoadListener(OnPhotoLoadListener photoLoadListener) {
        onPhotoLoadListener = photoLoadListener;
    }

}
