/*
 * Draws a translucent gray bar 150 px wide whose height in pixels is power, measured from the
 * view's top-left corner, and takes whatever size its parent offers.
 */
package com.calsalia.ecloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PowerView extends View
{
	private int power = 80;

	public PowerView(Context context)
	{
		super(context);
	}

	public PowerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Both dimensions use the spec size whatever the mode, so wrap_content also fills the
		// space the parent offers.
		int height = measureHeight(heightMeasureSpec);
		int width = measureWidth(widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private int measureWidth(int measureSpec)
	{
		int result = 0;
		int size = MeasureSpec.getSize(measureSpec);

		result = size;

		return result;
	}

	private int measureHeight(int measureSpec)
	{
		int result = 0;
		int size = MeasureSpec.getSize(measureSpec);

		result = size;

		return result;
	}

	public void setPower(int power)
	{
		// No redraw is requested here, so the new height appears on the view's next draw.
		this.power = power;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setColor(Color.rgb(166, 166, 166)); // 灰色
		paint.setAlpha(50);
		// Alpha 50 out of 255 makes the gray mostly see-through; the width is fixed at 150 px
		// whatever the view's size.
		canvas.drawRect(0, 0, 150, power, paint);
	}
}
