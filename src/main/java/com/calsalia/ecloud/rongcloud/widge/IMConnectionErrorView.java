/*
 * A frame layout that inflates a fixed layout into itself and keeps a reference to its reconnect
 * button. A host can then attach that button's click handler and show or hide the whole view.
 */
package com.calsalia.ecloud.rongcloud.widge;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calsalia.ecloud.rongcloud.R;

/**
 * <p>Description: im 断连、异常</p>
 */
public class IMConnectionErrorView extends FrameLayout {

    private View.OnClickListener reconnectionBtnClickListener;
    /**
     * Looked up once in init; it stays null if the layout has no view with that id.
     */
    private View reconnectionBtn;

    public IMConnectionErrorView(Context context) {
        this(context, null);
    }

    public IMConnectionErrorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here, so init runs once per instance whichever constructor is
     * used.
     */
    public IMConnectionErrorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root attaches the inflated tree as a child and returns this view, so
        // the lookup below searches that whole tree.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_im_connect_error, this);
        reconnectionBtn = view.findViewById(R.id.reconnection_btn);
    }

    public void setReconnectionBtnClickListener(@Nullable View.OnClickListener listener) {
        // A null listener is ignored rather than clearing a handler already set.
        if (listener != null && reconnectionBtn != null) {
            reconnectionBtn.setOnClickListener(listener);
        }
    }

    /**
     * Hiding uses GONE rather than INVISIBLE, so the view also gives up its layout space.
     */
    public void setVisibile(boolean visibile) {
        if (visibile) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
