/*
 * Draws a circular avatar: a usable bitmap is scaled to the view's side and clipped to a circle,
 * otherwise a circle in a sex-based colour is filled and the name's last character is drawn
 * centred on it. onMeasure forces a square of the smaller measured side and sets mSize and
 * mRadius, which the bitmap branch and the text cap read. onSizeChanged stores width and height,
 * which the fallback circle and text placement use. Setters return this for chaining; setName and
 * setBitmap request a redraw, while setSex, setTextSize and setTextColor only take effect on the
 * next draw.
 */
package com.calsalia.modulebase.widgets.headimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class HeaderImageSingleView extends View {

    private Paint mPaint;

    /**
     * Side of the square view, set in onMeasure; mRadius is half of it.
     */
    private int mSize;
    private int mRadius;

    private String name = "龙";
    private String sex = "1";
    private Bitmap bitmap;
    private int circleColor;
    private TextPaint textPaint;
    private int width;
    private int height;
    /**
     * Size in sp, converted to pixels in drawAvatar.
     */
    private float textSize;
    /**
     * Zero means no colour was set, and the white from init stays.
     */
    private int textColor;

    private static final int MAN_DEFAULT_COLOR = 0xff75b6f0;
    private static final int WOMAN_DEFAULT_COLOR = 0xffeeae5b;

    public HeaderImageSingleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This matches the default sex "1".
        circleColor = MAN_DEFAULT_COLOR;
        textSize = 12f;
        init();
    }

    public HeaderImageSingleView setName(String name) {
        this.name = name;
        postInvalidate();
        return this;
    }


    public HeaderImageSingleView setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        postInvalidate();
        return this;
    }

    public Bitmap getBitmap(){
        return this.bitmap;
    }

    public HeaderImageSingleView setSex(String sex) {
        this.sex = sex;
        if ("1".equals(sex)) {
            circleColor = MAN_DEFAULT_COLOR;
        } else {
            circleColor = WOMAN_DEFAULT_COLOR;
        }
        return this;
    }

    public HeaderImageSingleView setTextSize(float s) {
        // The value is doubled, so setTextSize(8) stores 16, which is drawn as 16 sp unless the
        // radius cap is smaller.
        this.textSize = s * 2;
        return this;
    }

    public HeaderImageSingleView setTextColor(@ColorRes int colorId) {
        // Expects a colour resource id, which getColor resolves to an ARGB int.
        this.textColor = getResources().getColor(colorId);
        return this;
    }

    public HeaderImageSingleView(Context context) {
        this(context, null);
    }

    public HeaderImageSingleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setDither(true);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);//绘制圆心的画笔颜色为白色
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        width = w;
        height = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A measurement of 200 by 150 gives mSize 150 and mRadius 75, and the view becomes 150 by
        // 150.
        mSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
        mRadius = mSize / 2;
        // This runs after super.onMeasure, so the square replaces the size super just measured.
        setMeasuredDimension(mSize, mSize);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAvatar(canvas);

    }


    /**
     * 画自己
     *
     * @param canvas 画布
     */
    private void drawAvatar(Canvas canvas) {

        if (checkBitmap(bitmap)) {

            // The image is stretched to exactly mSize by mSize, ignoring its aspect ratio.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, mSize, mSize, false);

            if (null == scaled) {
                return;
            }
            // The shader paints bitmap pixels at their own coordinates, so the circle shows the
            // matching part of the scaled image.
            BitmapShader bitmapShader = new BitmapShader(scaled, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            // The circle goes into a new transparent bitmap on every draw, so the corners outside
            // the circle stay transparent when it is copied onto the view.
            Bitmap circleBitmap = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);
            if (null == circleBitmap) {
                return;
            }
            Canvas circleCanvas = new Canvas(circleBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(bitmapShader);
            circleCanvas.drawCircle(mRadius, mRadius, mRadius, paint);
            canvas.drawBitmap(circleBitmap, 0, 0, paint);
        } else {
            mPaint.setColor(circleColor);
            // The radius is half of the width from onSizeChanged.
            canvas.drawCircle(width / 2f, height / 2f, width / 2f, mPaint);//绘制圆环填充颜色

            // The sp size is capped at 1.1 times the radius, so with a radius of 20 px the text is
            // at most 22 px.
            float mTextSize = Math.min(sp2Px(textSize), mRadius * 1.1f);
            textPaint.setTextSize(mTextSize);  //绘制圆心的字体大小，
            // The field itself is shortened to its last character, so "Alice" becomes "e" and
            // stays so.
            name = (name.length() > 1) ? name.substring(name.length() - 1, name.length()) : name;

            // Once a colour is applied it stays on textPaint for later draws.
            if (textColor != 0) {
                textPaint.setColor(textColor);
            }

            //文字居中布局
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // With font top -30 and bottom 8, baseline = height/2 + 19 - 8 = height/2 + 11, which
            // centres the glyph box vertically.
            float baseline = height / 2f + (fontMetrics.bottom - fontMetrics.top) / 2f - fontMetrics.bottom;
            // The text is left aligned, so its measured width is subtracted to centre it
            // horizontally.
            float textX = (width - textPaint.measureText(name)) / 2f;
            canvas.drawText(name, textX, baseline, textPaint);   //绘制圆心的文字
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * sp转px
     */
    private float sp2Px(float spVal) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, getResources().getDisplayMetrics());
    }


    private boolean checkBitmap(Bitmap bitmap) {
        // Null or recycled bitmaps send drawing to the coloured circle with text.
        return !(bitmap == null || bitmap.isRecycled());
    }

}
