/*
 * Shows a full-screen, swipeable pager of the image URIs passed in the launching intent, with a
 * row of dot indicators below it that follow the selected page. onCreate reads the URI list and
 * the tapped URI, starts the pager at that URI's index and builds one dot per image. A page
 * listener then moves the highlight from the old index to the new one, and the field currentIndex
 * is shared between that listener, initIndicator and onIndicatorChanged. Tapping a picture closes
 * the screen with no exit animation. AspectJ join points are built once in a static block and
 * handed to AppAspect before onCreate and onDestroy do their own work.
 */
package io.rongcloud.moment.kit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calsalia.ecloud.aspect.AppAspect;

import io.rong.imageloader.core.ImageLoader;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.ScanImagePagerAdapter;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ScanPicturesActivity extends BaseActivity {

    private static final String TAG = "ScanPicturesActivity";

    /**
     * Static join point descriptions, created once when the class loads and reused for every
     * instance.
     */
    private static JoinPoint.StaticPart onCreateJoinPoint;
    private static JoinPoint.StaticPart onDestroyJoinPoint;

    private ViewPager mViewPager;
    private ScanImagePagerAdapter mAdapter;
    private LinearLayout mIndicator;

    /**
     * 原图的url集合
     */
    private ArrayList<String> mData  = new ArrayList<>();

    int currentIndex;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ScanPicturesActivity.java", ScanPicturesActivity.class);

        // "4" is the reflection modifier bitmask for protected, which matches how onCreate is
        // declared below.
        onCreateJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate",
                        "io.rongcloud.moment.kit.activity.ScanPicturesActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 32);

        onDestroyJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onDestroy",
                        "io.rongcloud.moment.kit.activity.ScanPicturesActivity",
                        "", "", "", "void"), 70);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The aspect hook runs before super.onCreate, so it sees the activity before any layout is
        // set.
        JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.rcm_activity_picture_preview_pager);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mIndicator = (LinearLayout) findViewById(R.id.indicator);

        Intent intent = getIntent();
        mData = intent.getStringArrayListExtra("image_uri_all");
        String currentUri = intent.getStringExtra("image_uri_current");

        // indexOf returns -1 when the tapped URI is not in the list; then no dot is highlighted,
        // and onIndicatorChanged skips the negative old index on the first swipe.
        currentIndex = mData.indexOf(currentUri);

        mAdapter = new ScanImagePagerAdapter(this, mData, new ScanImagePagerAdapter.OnClickListener() {
            @Override
            public void onClick(String uri) {
                onPictureClick();
            }
        });

        mViewPager.setAdapter(mAdapter);
        // The page listener is not yet attached at this point, so this first jump does not fire
        // onPageSelected.
        mViewPager.setCurrentItem(currentIndex);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int newIndex) {
                // Order matters here: the old dot is reset using currentIndex before currentIndex
                // is overwritten with newIndex.
                onIndicatorChanged(currentIndex, newIndex);
                currentIndex = newIndex;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // This runs after currentIndex is known, so the starting dot is drawn highlighted.
        initIndicator(mData.size(), mIndicator);
    }

    @Override
    protected void onDestroy() {
        JoinPoint joinPoint = Factory.makeJP(onDestroyJoinPoint, this, this);
        AppAspect.aspectOf().onActivityOnDestroyBefore(joinPoint);

        super.onDestroy();
        // After super.onDestroy the view references are dropped, and the image loader's memory
        // cache is cleared to free the decoded full-size images.
        mViewPager = null;
        mAdapter  = null;
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Adds one ImageView per image: rcm_scan_picture_indicator marks the current page and the
     * _hover drawable marks all others. For example, length 4 with currentIndex 2 gives hover,
     * hover, current, hover.
     */
    private void initIndicator(int length, LinearLayout indicator) {
        for(int i = 0; i < length; i++) {
            ImageView view = (ImageView) LayoutInflater.from(this).inflate(R.layout.rcm_moment_viewpager_indicator, null);
            if(i == currentIndex) {
                view.setImageResource(R.drawable.rcm_scan_picture_indicator);
            } else {
                view.setImageResource(R.drawable.rcm_scan_picture_indicator_hover);
            }
            indicator.addView(view);
        }
    }

    private void onIndicatorChanged(int oldPos, int newPos) {
        int count = mIndicator.getChildCount();
        // If either index is at or beyond the dot count, the whole update is skipped; negative
        // indices are skipped one by one, so a start index of -1 still lets the new dot light up.
        if(count > 0 && oldPos < count && newPos < count) {
            if(oldPos >= 0) {
                ((ImageView)mIndicator.getChildAt(oldPos)).setImageResource(R.drawable.rcm_scan_picture_indicator_hover);
            }

            if(newPos >= 0) {
                ((ImageView)mIndicator.getChildAt(newPos)).setImageResource(R.drawable.rcm_scan_picture_indicator);
            }
        }
    }

    /**
     * 照片单击事件
     */
    protected void onPictureClick() {
        // onBackPressed only calls finish, so a click closes the viewer without a transition.
        onBackPressed();
    }

    /**
     * Returns the same list instance that was given to the pager adapter.
     */
    public ArrayList<String> getData() {
        return mData;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animation resources turns off the exit transition; it has to follow
        // finish directly.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
