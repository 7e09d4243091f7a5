/*
 * Base activity that puts each subclass's content into a shared layout with a Toolbar acting as
 * the support action bar. onCreate inflates that layout through super.setContentView, builds the
 * toolbar, then finds the content container. The overridden setContentView methods place subclass
 * views into that container, so they work only after onCreate has run. A long press on a truncated
 * title shows the full text in a toast. An optional background image can be placed behind the
 * toolbar and removed again.
 */
package com.calsalia.app.maia.core.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.app.maia.base.ui.widget.statusbar.StatusBarColor;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.base.util.ToastUtils;
import com.calsalia.app.maia.core.R;

/**
 * @Description Title Activity
 *
 */
public abstract class TitleActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;

    private FrameLayout mContainerLayout;

    /**
     * Created on first use by showBackgroundForToolbarAndTabHost and reused afterwards, so the
     * same view can be detached and re-added.
     */
    private ImageView mToolBarWithTabWidgetBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calls the superclass method directly. The override below would add into
        // mContainerLayout, which is still null at this point.
        super.setContentView(R.layout.maia_core_activity_title);

        initToolbar();

        mContainerLayout = findViewById(R.id.content_container);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.maia_core_app_name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        StatusBarColor.setStatusBarColor(this, ContextCompat.getColor(this, R.color.maia_base_theme_primary));

        // Found right after the app-name title is set. If no matching view exists, no long-press
        // handler is attached. The handler keeps this exact TextView.
        final TextView titleTextView = this.getTitleTextView();
        if(titleTextView != null) {
            titleTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Layout layout = titleTextView.getLayout();
                    if (layout != null) {
                        // getEllipsisCount(0) > 0 means the first line was truncated. The toast
                        // goes at the title's left edge, 10dp below the toolbar. Otherwise it
                        // returns false, leaving the long press unconsumed.
                        if (layout.getEllipsisCount(0) > 0) {
                            ToastUtils.showAtLocation(TitleActivity.this, titleTextView.getText().toString(),
                                    Toast.LENGTH_SHORT, titleTextView.getLeft(), getToolbar().getBottom()+ScreenUtils.dpToPxInt(TitleActivity.this, 10));
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        hideBackgroundForToolbarAndTabHost();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // android.R.id.home is the up arrow enabled in initToolbar, and it is treated as a back
        // press.
        if (itemId == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setTitleText(String title) {
        toolbar.setTitle(title);
    }

    public void setTitleText(int resId) {
        toolbar.setTitle(resId);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Finds the toolbar's title view by scanning its children for a TextView without an id whose
     * text equals the current title. For example, with title "Maia", a child TextView showing
     * "Maia" with NO_ID is returned. It returns null when the title is empty or no child matches.
     */
    protected TextView getTitleTextView() {
        String title = toolbar.getTitle().toString();
        if (TextUtils.isEmpty(title)) {
            return null;
        }

        for (int i=0;i<toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof TextView) {
                TextView tvTitle = (TextView) v;
                CharSequence text = tvTitle.getText();
                if (!TextUtils.isEmpty(text) && text.equals(title) && tvTitle.getId() == View.NO_ID) {
                    return tvTitle;
                }
            }
        }

        return null;
    }

    public void hideTitleBack() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void hideTitleBar() {
        ActionBar titleBar = getSupportActionBar();
        if(titleBar != null) {
            titleBar.hide();
        }
    }

    public void showTitleBar() {
        getSupportActionBar().show();
    }

    @Override
    public void setContentView(View view) {
        // Content goes inside the container under the toolbar rather than replacing the whole
        // window layout.
        mContainerLayout.addView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, mContainerLayout);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Makes the toolbar transparent and places a full-width 106dp image at index 0 of the root, so
     * it draws behind the other children. The image is detached from any earlier parent first,
     * because adding a view that already has a parent throws IllegalStateException.
     */
    public void showBackgroundForToolbarAndTabHost() {
        getToolbar().setBackgroundColor(Color.TRANSPARENT);
        if (mToolBarWithTabWidgetBg == null) {
            mToolBarWithTabWidgetBg = new ImageView(this);
            mToolBarWithTabWidgetBg.setBackgroundResource(R.mipmap.maia_core_bg_tool_bar_with_tabhost);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPxInt(this, 106));
            mToolBarWithTabWidgetBg.setLayoutParams(lp);
        }
        ViewParent parent = mToolBarWithTabWidgetBg.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mToolBarWithTabWidgetBg);
        }
        FrameLayout flRoot = (FrameLayout) findViewById(R.id.fl_title_activity_root);
        flRoot.addView(mToolBarWithTabWidgetBg, 0);
    }

    public void hideBackgroundForToolbarAndTabHost() {
        int color = ContextCompat.getColor(this, R.color.maia_base_theme_primary);
        // Restores the solid theme color that showBackgroundForToolbarAndTabHost made transparent.
        getToolbar().setBackgroundColor(color);
        FrameLayout flRoot = (FrameLayout) findViewById(R.id.fl_title_activity_root);
        flRoot.removeView(mToolBarWithTabWidgetBg);
    }

    public FrameLayout getActivityRootLayout() {
        // Looked up by id on each call rather than cached.
        return (FrameLayout) findViewById(R.id.fl_title_activity_root);
    }

    public FrameLayout getContainerLayout() {
        return mContainerLayout;
    }



}
