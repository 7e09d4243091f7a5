/*
 * Glide bitmap transformation that copies the image and tiles a rotated text label across it in
 * rows. equals, hashCode and updateDiskCacheKey all combine the label and the angle, so Glide
 * treats instances with the same pair as the same transformation and caches each pair separately.
 */
package com.calsalia.modulebase.utils.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.calsalia.basiclib.utils.DensityUtil;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

class WatermarkTransformation extends BitmapTransformation {

    private static final String ID = "com.bumptech.glide.load.resource.bitmap.WatermarkTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    /**
     * Shared by every transform call on this instance; the text size is 25 dp converted to pixels
     * once, and the colour is set in transform.
     */
    private final Paint paint;
    private final String labels;
    private final int degrees;

    public WatermarkTransformation( String labels,  int degrees) {

        this.labels = labels;
        this.degrees = degrees;

        paint = new Paint();
        paint.setAntiAlias(true);
        int textSizePx = DensityUtil.dip2px(25);
        paint.setTextSize(textSizePx);
    }

    /**
     * 生成水印
     */
    @Override
    protected Bitmap transform( @NonNull BitmapPool pool,  @NonNull Bitmap bitmap, int outWidth, int outHeight) {

        // Drawing happens on a mutable copy, so the input bitmap itself is not drawn on.
        Bitmap bitmapW = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(bitmapW);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        try {
            canvas.save();
            paint.setColor(Color.parseColor("#19ECECEC"));
            // The rotation turns about the canvas origin at the top-left corner.
            canvas.rotate(degrees); // 顺时针
            int viewW = Math.min(outWidth, outHeight);
            int viewH = Math.max(outWidth, outHeight);
            float textWidth = paint.measureText(labels);
            int y;
            // Worked example: an output of 600 by 800 gives viewW 600, viewH 800 and yStep 80, so
            // rows sit at y = 80, 240, 400 and so on up to 3920, which makes 25 rows.
            int yStep = y = viewH / 10;
            int row = 0;
            // 逐行平铺水印文字，奇数行错开一个文字宽度
            while (y <= viewH * 5) {
                // Rows start one view width left of the origin, odd rows shift right by one text
                // width, and copies are three text widths apart, leaving a two-width gap between
                // labels.
                for (float x = -viewW + row % 2 * textWidth; x < viewW * 10; x += 3 * textWidth) {
                    canvas.drawText(labels, x, y, paint);
                }
                y += yStep * 2;
                row++;
            }
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapW;
    }

    @Override
    public boolean equals( Object o) {
        if (!(o instanceof WatermarkTransformation)) {
            return false;
        }
        WatermarkTransformation other = (WatermarkTransformation) o;
        // Both this and hashCode read labels, so an instance needs a non-null label.
        return degrees == other.degrees && labels.equals(other.labels);
    }

    @Override
    public int hashCode() {
        return (ID.hashCode() * 31 + labels.hashCode()) * 31 + degrees;
    }

    @Override
    public void updateDiskCacheKey( @NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        messageDigest.update(labels.getBytes(CHARSET));
        // The angle is written as four big-endian bytes, so the same label at two angles yields
        // two different disk cache keys.
        messageDigest.update(ByteBuffer.allocate(4).putInt(degrees).array());
    }
}
