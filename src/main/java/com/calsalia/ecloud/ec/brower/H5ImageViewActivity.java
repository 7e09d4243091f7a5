/*
 * Shows the images of a web page in a swipeable ViewPager, opening at the image the caller names.
 * onCreate reads the path list, the current path and the watermark flag from the launching intent
 * and finds the current image's index. It then hands the list, the progress bar and the watermark
 * to H5ImageViewAdapter. At the start of onCreate an AspectJ advice is called with a join point
 * built once in a static block.
 */
package com.calsalia.ecloud.ec.brower;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ProgressBar;

import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.aspect.AppAspect;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 加载H5网页图片
 */
public class H5ImageViewActivity extends BaseActivity {
    private static final String TAG = "H5ImageViewActivity";
    private H5ImageViewAdapter mAdapter;
    private ViewPager mViewPager;
    private ProgressBar progressBar;
    private List<String> imgPaths;
    private String currentImg;
    /**
     * Defaults to n but is replaced by the intent's value whenever an intent exists;
     * getStringExtra gives null when that extra is absent.
     */
    private String waterMark = "n";
    private int current = 0;

    /**
     * Intent extra keys that callers use to pass the path list, the current path and the watermark
     * flag.
     */
    public static final String H5IMGTAG = "H5TIMGPATHS";
    public static final String TAGCURRENT = "H5ImageViewActivityCURRENT";
    public static final String WATERMARK = "WATERMARK";

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void call() {
        super.call();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs the aspect's before-onCreate advice ahead of any activity setup, using the static
        // join point.
        AppAspect.aspectOf().onActivityOnCreateBefore(Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h5imageveiw_activity);
        init();
        progressBar = (ProgressBar) findViewById(R.id.progressBar_h5img);

        mViewPager = (ViewPager) findViewById(R.id.viewPager_h5);
        imgPaths = new ArrayList<>();
        Intent intent = this.getIntent();
        if (intent != null) {
            imgPaths = intent.getStringArrayListExtra(H5IMGTAG);
            currentImg = intent.getStringExtra(TAGCURRENT);
            waterMark = intent.getStringExtra(WATERMARK);
        }
        // Keeps the index of the matching path, and the last one if a path repeats. With no match
        // or no current path the pager opens at 0; for paths a, b, c and current b, current
        // becomes 1.
        for (int i = 0; i < imgPaths.size(); i++) {
            if (!StringUtils.isNull(currentImg) && currentImg.equals(imgPaths.get(i))) {
                current = i;
            }
        }
        mAdapter = new H5ImageViewAdapter(this, imgPaths, progressBar, waterMark);

        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(current);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 初始化
     */
    private void init() {
        initHeader();
        setTopTitle(R.string.main_label_imageview);
        hiddenFunctionButton();
    }

    private static JoinPoint.StaticPart onCreateJoinPoint = null;

    static {
        // Built once when the class loads, so onCreateJoinPoint is set before any onCreate runs.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("H5ImageViewActivity.java", H5ImageViewActivity.class);
        // Describes onCreate as a method taking a Bundle named savedInstanceState and returning
        // void, declared in this activity.
        onCreateJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreate", "com.calsalia.ecloud.ec.brower.H5ImageViewActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 31);
    }
}
