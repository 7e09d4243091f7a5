/*
 * Inflates a fixed row layout into itself, keeps references to its four child views and fills them
 * from XML attributes in the constructor; after that, the public setters change the same views
 * directly. The detail slot holds text or a picture but never both, because each setDetail
 * overload hides the other view. All state lives in the child views, so only their visibility has
 * to be kept consistent.
 */
package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;

/**
 * 设置列表的一行: a title on the left, a detail (text or a small picture) on the right and an
 * arrow after it. Layouts set them with app:item_title, app:item_detail, app:item_detail_image
 * and app:item_show_arrow.
 */
public class ListItemTextView extends LinearLayout {
    private final TextView titleView;
    private final TextView detailView;
    private final ImageView detailImageView;
    private final ImageView arrowView;

    public ListItemTextView(Context context) {
        this(context, null);
    }

    public ListItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.rce_list_item_text_view, this, true);
        titleView = (TextView) findViewById(R.id.rce_item_title);
        detailView = (TextView) findViewById(R.id.tv_detail);
        detailImageView = (ImageView) findViewById(R.id.rce_item_detail_image);
        arrowView = (ImageView) findViewById(R.id.rce_item_arrow);
        // Attributes are read once here, and later changes go through the setters. A missing
        // item_title gives null, which leaves the title empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListItemTextView);
        titleView.setText(a.getString(R.styleable.ListItemTextView_item_title));
        String detail = a.getString(R.styleable.ListItemTextView_item_detail);
        if (detail != null) {
            setDetail(detail);
        }
        // A resource id of 0 means the attribute is absent. If a layout sets both item_detail and
        // item_detail_image, this call runs second, so the picture wins and the text is hidden.
        int image = a.getResourceId(R.styleable.ListItemTextView_item_detail_image, 0);
        if (image != 0) {
            setDetail(image);
        }
        // The arrow shows unless the layout sets item_show_arrow to false.
        setArrowVisibility(a.getBoolean(R.styleable.ListItemTextView_item_show_arrow, true) ? VISIBLE : GONE);
        // The framework requires a TypedArray to be recycled once its values have been read.
        a.recycle();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDetail(String detail) {
        detailImageView.setVisibility(GONE);
        detailView.setVisibility(VISIBLE);
        detailView.setText(detail);
    }

    /**
     * Shows a small picture in the detail's place.
     */
    public void setDetail(@DrawableRes int imageId) {
        detailView.setVisibility(GONE);
        detailImageView.setVisibility(VISIBLE);
        detailImageView.setImageResource(imageId);
    }

    /**
     * Long details are cut at this width (in pixels) with an ellipsis.
     */
    public void setDetailMaxWidth(int maxWidth) {
        detailView.setMaxWidth(maxWidth);
        detailView.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setArrowVisibility(int visibility) {
        arrowView.setVisibility(visibility);
    }
}
