package com.calsalia.modulebase.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Writes a text watermark, tilted and repeated across the whole picture.
 */
public class WaterMarkBitmap {

    private final String text;
    private final int degrees;

    /**
     * degrees tilts the text (negative rises to the right).
     */
    public WaterMarkBitmap(String text, int degrees) {
        this.text = text;
        this.degrees = degrees;
    }

    /**
     * A copy of the picture with the watermark; null when there is no picture.
     */
    public Bitmap createWatermark(Context context, Bitmap source) {
        if (source == null) {
            return null;
        }
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(60, 128, 128, 128));
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        float textWidth = paint.measureText(text);
        float stepX = textWidth + paint.getTextSize() * 2;
        float stepY = paint.getTextSize() * 5;
        int diagonal = (int) Math.hypot(result.getWidth(), result.getHeight());
        canvas.save();
        canvas.rotate(degrees, result.getWidth() / 2f, result.getHeight() / 2f);
        for (float y = -diagonal / 2f; y < diagonal; y += stepY) {
            for (float x = -diagonal / 2f; x < diagonal; x += stepX) {
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore();
        return result;
    }
}
