/*
 * Placeholder for an empty list: inflates an image and a tip text into this RelativeLayout and
 * lets XML attributes or the setters replace either.
 */
package com.calsalia.modulebase.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.componentservice.R;

/**
 * @description
 * 列表数据为空提示布局
 */
public class EmptyListLayout extends RelativeLayout {
    private ImageView mEmptyImage;
    private TextView mEmptyTextTip;

    public EmptyListLayout(Context context) {
        this(context, null);
    }

    public EmptyListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views must be inflated before the attributes are read, since the attribute values are
        // applied to them.
        initView(context);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyListLayout);
            Drawable image = typedArray.getDrawable(R.styleable.EmptyListLayout_emptyImage);
            // A missing emptyImage attribute leaves whatever the inflated layout shows; likewise
            // an empty or absent emptyTextTip keeps the layout's text.
            if (image != null) {
                mEmptyImage.setImageDrawable(image);
            }
            String textTip = typedArray.getString(R.styleable.EmptyListLayout_emptyTextTip);
            if (!TextUtils.isEmpty(textTip)) {
                mEmptyTextTip.setText(textTip);
            }
            // Returns the TypedArray for reuse; it must not be read after this.
            typedArray.recycle();
        }
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.layout_list_empty, this);
        mEmptyImage = view.findViewById(R.id.iv_empty);
        mEmptyTextTip = view.findViewById(R.id.tv_empty_tip);
    }

    /**
     * Replaces any image set from XML.
     */
    public void setEmptyImageResource(@DrawableRes int resourceId) {
        mEmptyImage.setImageResource(resourceId);
    }

    public void setEmptyImageBitmap(@NonNull Bitmap bitmap) {
        mEmptyImage.setImageBitmap(bitmap);
    }

    public void setEmptyTextTip(@NonNull String text) {
        mEmptyTextTip.setText(text);
    }

    /**
     * This overload resolves the string from the app's resources; the String overload above sets
     * the text directly.
     */
    public void setEmptyTextTip(@StringRes int resourceId) {
        mEmptyTextTip.setText(resourceId);
    }
}
