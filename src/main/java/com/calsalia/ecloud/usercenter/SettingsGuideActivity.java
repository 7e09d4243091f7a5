/*
 * Shows a function guide as one image under a titled bar with a back button that finishes the
 * screen. Once the views are found, the image is resized to the full screen width, and its height
 * is that width times a fixed factor.
 */
package com.calsalia.ecloud.usercenter;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.ecloud.R;
import com.calsalia.modulebase.widgets.AppBar;

public class SettingsGuideActivity extends BaseMvpActivity {
    private ImageView ivGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        AppBar appBarLayout = (AppBar) findViewById(R.id.ab_common);
        appBarLayout.setTvTitleResource("功能引导");
        appBarLayout.setIvBackResource(R.mipmap.base_bar_back);
        appBarLayout.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initData resizes this view, so it must exist in activity_settings_guide.
        ivGuide = (ImageView) findViewById(R.id.guide_iv);
    }

    @Override
    protected void initData() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // If the window service is missing, no size is set and the image keeps the size given in
        // its layout.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            int mScreenWidth = dm.widthPixels;
            int bitmapWidth = mScreenWidth;
            //按图片实际高宽比例计算高度
            int bitmapHeight = (int) (bitmapWidth * 7.0044446f);
            setViewSize(bitmapWidth, bitmapHeight, ivGuide);
        }
    }

    // 设置图片大小（把图片拉伸到屏幕宽，以保证比例，按比例设置图片高度）
    private void setViewSize(int newWidth, int newHeight, View view) {
        // The cast requires the view's parent to supply MarginLayoutParams; other layout params
        // would throw ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view
                .getLayoutParams();
        lp.width = newWidth;
        lp.height = newHeight;
        // Setting the params again, after changing the fields in place, asks the view to lay out
        // with the new size.
        view.setLayoutParams(lp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_guide;
    }
}
