/*
 * Holds a Toolbar and its custom back text, title, text menu and image menu views so a screen can
 * configure them. Call addToActivity or addToFragment first: each stores the toolbar and looks up
 * the child views. The other methods then act on those references and do nothing when a child view
 * is missing. addToActivity also installs the toolbar as the support action bar with a back icon
 * and hides the built-in title, so the custom title view shows the text. destroy() clears the
 * toolbar, title, back and text-menu references.
 */
package com.calsalia.basiclib.widget;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.basic.R;

class ToolbarHelper {
    private Toolbar mToolbar;
    private TextView mTvBack;
    private TextView mTvTitle;
    private TextView mTvMenu;
    private ImageView mIvMenu;

    public void addToActivity(AppCompatActivity activity, @NonNull Toolbar toolbar) {
        mToolbar = toolbar;
        // init
        activity.setSupportActionBar(mToolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        // Falls back to an empty string for a null or empty activity title.
        mToolbar.setTitle(TextUtils.isEmpty(activity.getTitle()) ? "" : activity.getTitle());
        mToolbar.setNavigationIcon(R.mipmap.base_bar_back);
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            // Hides the action bar's own title so that only base_toolbar_title shows text.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        initView();
    }

    /**
     * Unlike addToActivity, this neither installs a support action bar nor sets a navigation icon.
     */
    public void addToFragment(Fragment fragment, @NonNull Toolbar toolbar) {
        mToolbar = toolbar;
        initView();
    }

    private void initView() {
        // init
        mTvBack = (TextView) mToolbar.findViewById(R.id.base_toolbar_back_text);
        mTvMenu = (TextView) mToolbar.findViewById(R.id.base_toolbar_text_menu);
        mIvMenu = (ImageView) mToolbar.findViewById(R.id.base_toolbar_image_menu);
        mTvTitle = (TextView) mToolbar.findViewById(R.id.base_toolbar_title);
    }

    /**
     * Does nothing before a toolbar is bound or after destroy().
     */
    public void hideNavigationIcon() {
        if (null != mToolbar) {
            mToolbar.setNavigationIcon(null);
        }
    }

    /**
     * Removes the navigation icon so the text view acts as the back control; the given listener
     * receives its clicks.
     */
    public void initBackText(@NonNull String back, @ColorInt int textColor, View.OnClickListener listener) {
        if (mTvBack != null) {
            mToolbar.setNavigationIcon(null);
            mTvBack.setText(back);
            mTvBack.setTextColor(textColor);
            mTvBack.setOnClickListener(listener);
        }
    }

    public void setTitle(@NonNull String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    public void setTitle(@StringRes int title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    public void showTextMenu(@NonNull String text, @ColorInt int textColor, View.OnClickListener listener) {
        if (mTvMenu != null) {
            mTvMenu.setVisibility(View.VISIBLE);
            mTvMenu.setText(text);
            mTvMenu.setTextColor(textColor);
            mTvMenu.setOnClickListener(listener);
        }
    }

    /**
     * Only shows the view and recolors it; earlier text and listener stay.
     */
    public void showTextMenu(@ColorInt int textColor) {
        if (mTvMenu != null) {
            mTvMenu.setVisibility(View.VISIBLE);
            mTvMenu.setTextColor(textColor);
        }
    }

    public void showTextMenu(@NonNull String text) {
        if (mTvMenu != null) {
            mTvMenu.setVisibility(View.VISIBLE);
            mTvMenu.setText(text);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the view takes no space.
     */
    public void hiddenTextMenu() {
        if (mTvMenu != null) {
            mTvMenu.setVisibility(View.GONE);
        }
    }

    public void showImageMenu(@DrawableRes int drawable, View.OnClickListener listener) {
        if (mIvMenu != null) {
            mIvMenu.setVisibility(View.VISIBLE);
            mIvMenu.setImageResource(drawable);
            mIvMenu.setOnClickListener(listener);
        }
    }

    public void hiddenImageMenu() {
        if (mIvMenu != null) {
            mIvMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null before binding or after destroy().
     */
    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void destroy() {
        mToolbar = null;
        mTvMenu = null;
        mTvTitle = null;
        mTvBack = null;
    }
}
