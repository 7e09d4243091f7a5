/*
 * Builds one bitmap tile in the constructor. The tile holds the user's name and account read from
 * CacheTask, drawn in the content colour over the background colour on a canvas rotated about the
 * tile centre. The tile is then wrapped in a BitmapDrawable that repeats on both axes. The text is
 * read only once, so a change of user needs a new WaterMark.
 */
package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * 水印背景: the signed-in user's name and account written aslant on a tile, the tile repeated
 * over the whole background.
 */
public class WaterMark {
    /**
     * The negative angle tilts the text upward from left to right on screen.
     */
    private static final int DEGREES = -20;

    private final BitmapDrawable bitmapDrawable;

    private WaterMark(Builder builder) {
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        String text = markText();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(builder.contentColor);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        // Leaves 30 dp of margin on each side of the text, matching the 30 dp x offset used when
        // drawing it.
        int width = (int) (paint.measureText(text) + 60 * density);
        int height = (int) (110 * density);
        Bitmap tile = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        canvas.drawColor(builder.backgroundColor);
        // The rotation comes before drawText so that only the text is tilted; the background was
        // filled first.
        canvas.rotate(DEGREES, width / 2f, height / 2f);
        canvas.drawText(text, 30 * density, height / 2f, paint);
        bitmapDrawable = new BitmapDrawable(context.getResources(), tile);
        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /**
     * Joins the name and account with a space, uses either one alone if the other is empty, and
     * returns an empty string if both are, which still gives a tile 60 dp wide.
     */
    private static String markText() {
        StaffInfo staffInfo = CacheTask.getInstance().getMyStaffInfo();
        String account = CacheTask.getInstance().getAccount();
        String name = staffInfo != null ? staffInfo.getName() : null;
        if (TextUtils.isEmpty(name)) {
            return account == null ? "" : account;
        }
        return TextUtils.isEmpty(account) ? name : name + " " + account;
    }

    public BitmapDrawable getBitmapDrawable() {
        return bitmapDrawable;
    }

    public static class Builder {
        private final Context context;
        private int contentColor;
        private int backgroundColor;

        public Builder(Context context) {
            this.context = context;
            contentColor = context.getResources().getColor(R.color.rce_water_mark_content);
            backgroundColor = context.getResources().getColor(R.color.rce_water_mark_bg);
        }

        public Builder setContentColor(int color) {
            contentColor = color;
            return this;
        }

        public Builder setBackGroudColor(int color) {
            backgroundColor = color;
            return this;
        }

        public WaterMark build() {
            return new WaterMark(this);
        }
    }
}
