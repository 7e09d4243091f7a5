/*
 * Dialog that shows a tip text beside a frame animation given as a drawable resource id. Views are
 * looked up only in onCreate, which Dialog runs when it is first shown. Until then the view fields
 * are null, so setContent and setMessage need the dialog to have been shown first. The animation
 * starts from a posted runnable, so it begins after the image view is attached.
 */
package com.calsalia.basiclib.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.basic.R;

public class RunningDialog extends Dialog {
    private final String mLoadingTip;
    private final int mResid;
    private TextView mLoadingTv;
    private ImageView mImageView;
    private AnimationDrawable mAnimation;

    public RunningDialog(Context context, String loadingTip, int resId) {
        super(context, R.style.loading_dialog);
        mLoadingTip = loadingTip;
        mResid = resId;
        // Outside taps do not close the dialog; Back still can, since cancelable keeps its
        // default.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initData() {
        mImageView.setBackgroundResource(mResid);
        // The cast requires mResid to be an animation-list drawable; any other drawable type
        // throws ClassCastException.
        mAnimation = (AnimationDrawable) mImageView.getBackground();

        // Starting is deferred through the view's message queue, because an AnimationDrawable
        // started before its view is attached may not animate.
        mImageView.post(new Runnable() {
            @Override
            public void run() {
                mAnimation.start();
            }
        });
        mLoadingTv.setText(mLoadingTip);

    }


    public void setContent(String content) {
        mLoadingTv.setText(content);
    }

    private void initView() {
        setContentView(R.layout.dialog_running);
        mLoadingTv = ((TextView) findViewById(R.id.loadingTv));
        mImageView = ((ImageView) findViewById(R.id.loadingIv));
    }

    public void setMessage(String str) {
        mLoadingTv.setText(str);
    }

    public void setMessage(CharSequence str) {
        mLoadingTv.setText(str.toString());
    }

    public void setMessage(int resId) {
        mLoadingTv.setText(resId);
    }
}
