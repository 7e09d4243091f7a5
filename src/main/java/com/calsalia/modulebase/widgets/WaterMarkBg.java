/*
 * Paints a solid background, then rotates the canvas about the centre of the bounds and stamps the
 * group of labels in a grid of tiles, one label per line, so the text runs slanted across the
 * whole area. Text size, colour and line spacing are fixed at construction, while the tile size is
 * worked out again on every draw from the widest label.
 */
package com.calsalia.modulebase.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Background drawable with watermark lines (one group of lines per tile) tilted and repeated over
 * its bounds.
 */
public class WaterMarkBg extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> labels;
    private final int degrees;
    private final int backgroundColor;
    private final float lineHeight;

    /**
     * fontSizeSp is the text size in sp; the colours are "#AARRGGBB" strings.
     */
    public WaterMarkBg(Context context, List<String> labels, int degrees, int fontSizeSp,
                       String backgroundColor, String textColor) {
        this.labels = labels;
        this.degrees = degrees;
        this.backgroundColor = Color.parseColor(backgroundColor);
        paint.setColor(Color.parseColor(textColor));
        paint.setTextSize(fontSizeSp * context.getResources().getDisplayMetrics().scaledDensity);
        // Lines of one group sit 1.5 text sizes apart, e.g. 20 px text gives 30 px.
        lineHeight = paint.getTextSize() * 1.5f;
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getBounds().width();
        int height = getBounds().height();
        // Fills before the empty check, so an empty label list still shows the background.
        canvas.drawColor(backgroundColor);
        if (labels == null || labels.isEmpty()) {
            return;
        }
        float tileWidth = 0;
        for (String label : labels) {
            tileWidth = Math.max(tileWidth, paint.measureText(label));
        }
        // Each tile adds three text sizes of gap to the widest label across, and three more below
        // its last line.
        tileWidth += paint.getTextSize() * 3;
        float tileHeight = lineHeight * labels.size() + paint.getTextSize() * 3;
        // The grid starts half a diagonal before the origin and runs to a full diagonal, enough to
        // cover the bounds at any angle: 300 by 400 gives 500, so x and y step from -250 up to
        // 500.
        int diagonal = (int) Math.hypot(width, height);
        canvas.save();
        canvas.rotate(degrees, width / 2f, height / 2f);
        for (float y = -diagonal / 2f; y < diagonal; y += tileHeight) {
            for (float x = -diagonal / 2f; x < diagonal; x += tileWidth) {
                for (int i = 0; i < labels.size(); i++) {
                    canvas.drawText(labels.get(i), x, y + i * lineHeight, paint);
                }
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
