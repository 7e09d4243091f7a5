/*
 * Shows a three-image swipeable introduction before the first login. initData builds one
 * full-screen ImageView per drawable, hands them to SplashAdapter and registers this activity as
 * the page listener, then builds matching dot indicators. onPageSelected highlights the current
 * dot and hides the button on the last page, where tapping the image itself moves on. The button
 * and that last image both go through startLoginActivity, which writes the first-run key
 * WelcomeActivity checks and opens the login screen. initView must run before the first page
 * change, because onPageSelected uses mButton.
 */
package com.calsalia.ecloud.login;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.ecloud.R;
import com.calsalia.modulebase.router.ARouterManageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能 : 启动页面的 ViewPage
 */
@Route(path = "/longfor/splash/SplashActivity")
public class SplashActivity extends BaseMvpActivity implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private ViewGroup mViewGroup;
    private ImageView mImageView;
    private ImageView[] mImageViewArray;
    private List<ImageView> mViewList;
    private Button mButton;

    /**
     * Screen density for dp-to-px conversion; at density 2.0, 8 dp becomes (int)(16 + 0.5) = 16 px
     * and 5 dp becomes 10 px.
     */
    private float mScale;

    private final int[] mImageIdArray = new int[]{
            R.mipmap.icon_splash1,
            R.mipmap.icon_splash2,
            R.mipmap.icon_splash3
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        mViewPager = findViewById(R.id.vp_splash);
        mButton = findViewById(R.id.view_pager_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginActivity();
            }
        });

    }

    @Override
    protected void initData() {
        mScale = getResources().getDisplayMetrics().density;

        initViewpager();
        // Must follow initViewpager, because the indicator array is sized from mViewList.
        initViewPagerTag();
    }

    private void initViewpager() {
        mViewList = new ArrayList<>();
        for (int i = 0; i < mImageIdArray.length; i++) {
            ImageView imageView = getImageView(mImageIdArray[i]);
            mViewList.add(imageView);
            //事件监听
            if (i == mImageIdArray.length - 1) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startLoginActivity();
                    }
                });
            }
        }
        SplashAdapter mAdapter = new SplashAdapter(mViewList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
    }

    private void initViewPagerTag() {
        mViewGroup = findViewById(R.id.viewpager_tag_viewgroup);
        // The dot row is built and updated on page changes, but this group is set GONE, so the
        // dots are not shown.
        mViewGroup.setVisibility(View.GONE);
        mImageViewArray = new ImageView[mViewList.size()];
        for (int i = 0; i < mViewList.size(); i++) {
            mImageView = new ImageView(SplashActivity.this);
            int width = (int) (8 * mScale + 0.5f);  // 单位转换 dp -> px
            int padding = (int) (5 * mScale + 0.5f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
            // The left margin is 18 raw pixels and is not scaled by mScale like the width and
            // padding.
            layoutParams.leftMargin = 18;
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageView.setLayoutParams(layoutParams);
            mImageView.setPadding(padding, padding, padding, padding);
            mImageViewArray[i] = mImageView;
            if (i == 0) {
                //默认选中第一张图片
                mImageViewArray[i].setBackgroundResource(R.drawable.page_indicator_shape_select);
            } else {
                mImageViewArray[i].setBackgroundResource(R.drawable.page_indicator_shape);
            }
            // Dots are added to the group only when there is more than one page; a single page
            // would get no indicator.
            if (mImageViewArray != null && mImageViewArray.length > 1) {
                mViewGroup.addView(mImageViewArray[i]);
            }
        }
    }

    private ImageView getImageView(int resId) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(resId);
        return imageView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each pass marks the chosen dot selected and resets any other dot, so afterwards only
        // position is selected; for position 1, dots 0 and 2 are plain and dot 1 is selected.
        for (int i = 0; i < mImageViewArray.length; i++) {
            mImageViewArray[position].setBackgroundResource(R.drawable.page_indicator_shape_select);
            if (position != i) {
                mImageViewArray[i].setBackgroundResource(R.drawable.page_indicator_shape);
            }
        }

        // On the last page (index 2 with three images) the button hides, leaving the image tap as
        // the way forward.
        if (position == mImageViewArray.length - 1) {
            mButton.setVisibility(View.GONE);
        } else {
            mButton.setVisibility(View.VISIBLE);
        }
    }

    private void startLoginActivity() {
        // WelcomeActivity checks only whether key_first_in exists, so writing any value here stops
        // the splash from showing on later launches.
        SPUtil.getInstance("sp_name_long_for").put("key_first_in", "19032103");
        ARouterManageUtil.startActivityForPath(SplashActivity.this, "/longfor/login/LoginActivity", true, R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
