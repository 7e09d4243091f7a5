/*
 * Title bar built on Toolbar that inflates a fixed layout into itself: back image, back text,
 * title, left title, text menu and two image menus. Each setter makes its view visible before
 * applying an image, text or colour, and each hidden method sets it to GONE so it takes no space.
 * Views are looked up once in the constructor, so every method depends on that layout holding all
 * seven ids.
 */
package com.calsalia.modulebase.widgets;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.componentservice.R;

/**
 * @description
 * 标题栏
 */
public class AppBar extends Toolbar {

    private TextView mTvBack;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvTitleLeft;
    private TextView mTvMenu;
    private ImageView mIvMenuRight;
    private ImageView mIvMenuLeft;

    /**
     * Chains to the three-argument constructor with null attributes and style 0, so every
     * constructor path reaches initView.
     */
    public AppBar(Context context) {
        this(context, null);
    }

    public AppBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout's views to the bar; findViewById returns
        // null for any id the layout lacks, and the matching methods would then fail with a
        // NullPointerException.
        View view = inflate(context, R.layout.layout_app_bar, this);
        mTvBack = view.findViewById(R.id.tv_bar_back_text);
        mIvBack = view.findViewById(R.id.iv_bar_back);
        mTvTitle = view.findViewById(R.id.tv_bar_title);
        mTvTitleLeft = view.findViewById(R.id.tv_bar_left_title);
        mTvMenu = view.findViewById(R.id.tv_bar_text_menu);
        mIvMenuRight = view.findViewById(R.id.iv_bar_menu_right);
        mIvMenuLeft = view.findViewById(R.id.iv_bar_menu_left);
    }

    /**
     * set  image back
     *
     * @param resourceId resourceId
     */
    public void setIvBackResource(@DrawableRes int resourceId) {
        // Shown first so an image set after hiddenIvBack appears again; showIvBack restores
        // visibility without changing the image.
        mIvBack.setVisibility(VISIBLE);
        mIvBack.setImageResource(resourceId);
    }

    /**
     * @param onClickListener listener
     */
    public void setIvBackClickListener(View.OnClickListener onClickListener) {
        // A null listener is ignored rather than clearing the current one, so these click setters
        // cannot remove a listener once it is set.
        if (onClickListener != null) {
            mIvBack.setOnClickListener(onClickListener);
        }
    }

    public void hiddenIvBack() {
        mIvBack.setVisibility(GONE);
    }

    public void showIvBack() {
        mIvBack.setVisibility(VISIBLE);
    }

    /**
     * set tv back text
     *
     * @param text text
     */
    public void setTvBackResource(String text) {
        mTvBack.setVisibility(VISIBLE);
        mTvBack.setText(text);
    }

    public void setTvBackColor(@ColorInt int color) {
        // Setting only the colour also reveals the back text, even if no text has been set yet.
        mTvBack.setVisibility(VISIBLE);
        mTvBack.setTextColor(color);
    }

    /**
     * set tv back  listener
     *
     * @param onClickListener listener
     */
    public void setTvBackClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            mTvBack.setOnClickListener(onClickListener);
        }
    }

    public void hiddenTvBack() {
        mTvBack.setVisibility(GONE);
    }


    /**
     * set tv title text
     *
     * @param text text
     */
    public void setTvTitleResource(String text) {
        // Like the other setters, this undoes a previous hiddenTvTitle call.
        mTvTitle.setVisibility(VISIBLE);
        mTvTitle.setText(text);
    }

    /**
     * set the listener for the tv title
     *
     * @param onClickListener listener
     */
    public void setTvTitleClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            mTvTitle.setOnClickListener(onClickListener);
        }
    }

    public void hiddenTvTitle() {
        mTvTitle.setVisibility(GONE);
    }

    /**
     * set the left top text view
     *
     * @param text text
     */
    public void setTvTitleLeftResource(String text) {
        mTvTitleLeft.setVisibility(VISIBLE);
        mTvTitleLeft.setText(text);
    }

    public void setTvTitleLeftClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            mTvTitleLeft.setOnClickListener(onClickListener);
        }
    }

    /**
     * hidd the left top text view
     */
    public void hiddenTvTitleLeft() {
        // GONE, unlike INVISIBLE, also removes the view from layout measurement.
        mTvTitleLeft.setVisibility(GONE);
    }

    /**
     * set tv menu text
     *
     * @param text text
     */
    public void setTvMenuResource(String text) {
        mTvMenu.setVisibility(VISIBLE);
        mTvMenu.setText(text);
    }

    public void setTvMenuColor(@ColorInt int color) {
        // As with the back text, changing the menu colour also makes the menu text visible.
        mTvMenu.setVisibility(VISIBLE);
        mTvMenu.setTextColor(color);
    }

    /**
     * @param onClickListener  listener
     */
    public void setTvMenuClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            mTvMenu.setOnClickListener(onClickListener);
        }
    }

    public void hiddenTvMenu() {
        mTvMenu.setVisibility(GONE);
    }

    /**
     * @param resourceId resource id
     */
    public void setIvMenuLeftResource(@DrawableRes int resourceId) {
        // The left and right image menus are separate views with separate setters, listeners and
        // hide methods; neither affects the other.
        mIvMenuLeft.setVisibility(VISIBLE);
        mIvMenuLeft.setImageResource(resourceId);
    }

    public void setIvMenuLeftClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            mIvMenuLeft.setOnClickListener(onClickListener);
        }
    }

    /**
     * No matching show method exists; calling setIvMenuLeftResource again is the way to reveal it.
     */
    public void hiddenIvMenuLeft() {
        mIvMenuLeft.setVisibility(GONE);
    }

    public void setIvMenuRightResource(@DrawableRes int resourceId) {
        mIvMenuRight.setVisibility(VISIBLE);
        mIvMenuRight.setImageResource(resourceId);
    }

    public void setIvMenuRightClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            mIvMenuRight.setOnClickListener(onClickListener);
        }
    }

    public void hiddenIvMenuRight() {
        mIvMenuRight.setVisibility(GONE);
    }
}
