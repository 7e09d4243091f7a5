/*
 * Compound list row that inflates a shared layout with a left icon, text, right icon and divider,
 * set up from XML attributes. The constructors that take an AttributeSet read the attributes
 * before inflating, because initView applies the fields that initTypedArray fills.
 */
package com.calsalia.modulebase.widgets.itemview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.componentservice.R;

public class CustomItemView extends LinearLayout {

    private ImageView mItemLogo;
    private ImageView mRightLogo;
    private TextView mItemTv;
    private View mDivider;

    /**
     * -1 marks an attribute as absent; the one-argument constructor never reads attributes, so
     * both stay 0 rather than -1 and the left icon is not hidden.
     */
    private int mLogoRes, mRightRes;

    private String mItemTxt;
    private boolean hideDivider;

    public CustomItemView(Context context) {
        super(context);
        initView(context);
    }

    public CustomItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTypedArray(context, attrs);
        initView(context);
    }

    public CustomItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypedArray(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_mine_common, this, true);
        mItemLogo = findViewById(R.id.iv_item_logo);
        mRightLogo = findViewById(R.id.iv_item_right_logo);
        mItemTv = findViewById(R.id.tv_item_text);
        mDivider = findViewById(R.id.divider);

        // Without an item_logo attribute the left icon is removed from layout, while a missing
        // right image leaves the layout's own icon in place.
        if (mLogoRes != -1) {
            mItemLogo.setImageResource(mLogoRes);
        } else {
            mItemLogo.setVisibility(GONE);
        }

        if (mRightRes != -1) {
            mRightLogo.setImageResource(mRightRes);
        }

        mItemTv.setText(mItemTxt);
        mDivider.setVisibility(hideDivider ? GONE : VISIBLE);
    }

    private void initTypedArray(Context context, AttributeSet attrs) {
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.CustomItemView);
        mLogoRes = tArray.getResourceId(R.styleable.CustomItemView_item_logo, -1);
        mItemTxt = tArray.getString(R.styleable.CustomItemView_item_text);
        mRightRes = tArray.getResourceId(R.styleable.CustomItemView_item_right_img, -1);
        // A true item_divider_visible hides the divider (GONE), and the default false keeps it
        // shown.
        hideDivider = tArray.getBoolean(R.styleable.CustomItemView_item_divider_visible, false);
        // The TypedArray is recycled once every attribute has been read into a field.
        tArray.recycle();
    }
}
