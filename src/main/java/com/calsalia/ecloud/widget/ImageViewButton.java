/*
 * An ImageView that wraps any image given as a resource in a state list, so the pressed and
 * enabled state shows a faded copy and other states show the original. Only setImageResource
 * builds this list; images set through other setters are shown unchanged.
 */
package com.calsalia.ecloud.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calsalia.ecloud.ECloudApp;

/**
 * 增加按下后遮罩,效果
 */
public class ImageViewButton extends ImageView { 
	private final Context mContext;

	public ImageViewButton(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle);
		this.mContext = context;
	} 

	public ImageViewButton(Context context, AttributeSet attrs) { 
		super(context, attrs);
		this.mContext = context;
	} 

	public ImageViewButton(Context context){ 
		super(context);
		this.mContext = context;
	}

	@Override
	public void setImageResource(int resId) {
		setImageDrawable(createSLD(mContext, getResources().getDrawable(resId)));
	} 

	private StateListDrawable createSLD(Context context, Drawable d) {
		StateListDrawable sld = new StateListDrawable(); 
		Paint mMaskPaint = new Paint(); 
		// When a bitmap is drawn, the paint's alpha of 0x40, about a quarter of full, sets the
		// opacity, so the pressed copy is a faded version of the image.
		mMaskPaint.setColor(0x40222222);
		Drawable pressedDrawable = createDrawable(d,mMaskPaint);
		// States are matched in the order they were added. The pressed state must come first,
		// because the plain enabled state would also match a pressed view.
		sld.addState(View.PRESSED_ENABLED_STATE_SET, pressedDrawable);
		sld.addState(View.ENABLED_STATE_SET, d);
		sld.addState(View.EMPTY_STATE_SET, d);
		return sld;
	}

	private Drawable createDrawable(Drawable d, Paint mMaskPaint){ 
		// The cast requires a bitmap resource; drawables of other types, such as shapes, throw
		// ClassCastException here.
		BitmapDrawable bd =(BitmapDrawable)d;
		Bitmap baseBitmap = bd.getBitmap();
		Bitmap bp = Bitmap.createBitmap(bd.getIntrinsicWidth(),bd.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		c.drawBitmap(baseBitmap, 0, 0, mMaskPaint);
		return new BitmapDrawable(ECloudApp.i().getResources(),bp);
	} 
}
