/*
 * Shares its picture models with SelectPicturesActivity through that class's static members, so
 * checking here changes the same ImageModule objects the picker shows. Its layout is built in
 * code: a full-screen ViewPager of the uris under a translucent top bar holding the position
 * title, a check box and the done label. Paging moves mCurrent and refreshes the bar; the check
 * box toggles the current module within the max_checked_size limit.
 */
package io.rongcloud.moment.kit.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.ScanImagePagerAdapter;
import io.rongcloud.moment.kit.adapter.ShowImageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's large view: pages through the pictures of the current album (or, with
 * is_only_preview, the checked ones), lets each be checked or unchecked, and returns RESULT_OK
 * for 完成 and RESULT_CANCELED for back, so the picker refreshes its checks.
 */
public class ImagePreviewActivity extends BaseActivity {

    private List<ShowImageAdapter.ImageModule> mModules;
    private int mMaxCount;
    private int mCurrent;
    private TextView mTitle;
    private CheckBox mCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("is_only_preview", false)) {
            mModules = SelectPicturesActivity.getCheckedModules();
        } else {
            String key = getIntent().getStringExtra("current_album_key");
            // Without an album key the all-images list is paged.
            mModules = SelectPicturesActivity.mItemMap.get(key == null ? SelectPicturesActivity.ALL_IMAGES_HASH_KEY : key);
        }
        if (mModules == null) {
            // An unknown album leaves an empty list, so the later size checks work instead of
            // failing on null.
            mModules = new ArrayList<>();
        }
        // Without the extra the limit is nine pictures.
        mMaxCount = getIntent().getIntExtra("max_checked_size", 9);
        // Clamps the start page into range: index 12 with 5 pictures gives 4, and an empty list
        // gives 0.
        mCurrent = Math.min(getIntent().getIntExtra("current_index", 0), Math.max(mModules.size() - 1, 0));

        List<String> uris = new ArrayList<>();
        for (ShowImageAdapter.ImageModule module : mModules) {
            uris.add(module.uri);
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setId(R.id.view_pager);
        root.addView(pager);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        // 12 dp in pixels; a density of 2 gives 24 px of padding on every side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        mTitle = new TextView(this);
        mTitle.setTextColor(Color.WHITE);
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mCheck = new CheckBox(this);
        mCheck.setTextColor(Color.WHITE);
        bar.addView(mCheck);
        TextView done = new TextView(this);
        done.setTextColor(Color.WHITE);
        done.setText(R.string.rc_complete);
        done.setPadding(padding, 0, 0, 0);
        bar.addView(done);
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);

        pager.setAdapter(new ScanImagePagerAdapter(this, uris, null));
        // The page is set before the listener is added, so no page event fires for it; the
        // update() at the end of onCreate fills the bar instead.
        pager.setCurrentItem(mCurrent);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrent = position;
                update();
            }
        });
        mCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCurrent();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        update();
    }

    private void toggleCurrent() {
        if (mModules.isEmpty()) {
            return;
        }
        ShowImageAdapter.ImageModule module = mModules.get(mCurrent);
        // The limit counts checked pictures across all albums; unchecking is always allowed.
        if (!module.isChecked && SelectPicturesActivity.getCheckedCount() >= mMaxCount) {
            Toast.makeText(this, "最多选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            module.isChecked = !module.isChecked;
            // Keeps the picker's record of checking order in step with this change.
            SelectPicturesActivity.updateCheckListOrder(module);
        }
        // The CheckBox flips itself on click, so update() also resets it when the limit refused
        // the change.
        update();
    }

    private void update() {
        // The title gets a 1-based position and the total: the second of five pages passes 2 and
        // 5.
        mTitle.setText(String.format(getString(R.string.rc_picture_preview_per), mCurrent + 1, mModules.size()));
        mCheck.setChecked(!mModules.isEmpty() && mModules.get(mCurrent).isChecked);
    }

    @Override
    public void onBackPressed() {
        // Back only reports RESULT_CANCELED; checks made here are already in the shared modules.
        setResult(RESULT_CANCELED);
        finish();
    }
}
