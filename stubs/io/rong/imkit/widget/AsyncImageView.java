/* Stand-in for the IM SDK's UI kit (not served by any registry): an ImageView that loads a portrait or picture from
 * a uri or url through the image loader, showing its default drawable meanwhile and when there is none; square,
 * round (RCShape="circle") or with rounded corners (RCCornerRadius). setAvatar(id, name, ..) draws the name's last
 * characters on a colour of the id. */
package io.rong.imkit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.R;

public class AsyncImageView extends ImageView {
    private static final int[] COLORS = {0xFF5B8FF9, 0xFF5AD8A6, 0xFFF6BD16, 0xFFE8684A, 0xFF6DC8EC, 0xFF9270CA};
    private int defaultResId = R.drawable.rc_default_portrait;
    private float cornerRadius;
    private boolean circle;

    public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView);
        defaultResId = a.getResourceId(R.styleable.AsyncImageView_RCDefDrawable, defaultResId);
        cornerRadius = a.getDimension(R.styleable.AsyncImageView_RCCornerRadius, 0);
        setCircle(a.getInt(R.styleable.AsyncImageView_RCShape, 0) == 1);
        a.recycle();
        if (getDrawable() == null) {
            setImageResource(defaultResId);
        }
    }

    public void setAvatar(Uri uri) {
        setAvatar(uri != null ? uri.toString() : null, 0);
    }

    /** Loads the url; defaultResId (0: the current default) shows meanwhile and when it can't be loaded. */
    public void setAvatar(String url, int defaultResId) {
        if (defaultResId != 0) {
            this.defaultResId = defaultResId;
        }
        if (TextUtils.isEmpty(url)) {
            setImageResource(this.defaultResId);
            return;
        }
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(getContext().getApplicationContext()));
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(this.defaultResId)
                .showImageOnFail(this.defaultResId).showImageForEmptyUri(this.defaultResId)
                .cacheInMemory(true).cacheOnDisk(true).build();
        loader.displayImage(url.startsWith("/") ? "file://" + url : url, this, options);
    }

    /** A portrait drawn from the name (its last two characters) on a colour picked by the id; the default without a name. */
    public void setAvatar(String id, String name, int defaultResId) {
        if (TextUtils.isEmpty(name)) {
            setAvatar((String) null, defaultResId);
            return;
        }
        ImageLoader.getInstance().cancelDisplayTask(this);
        String text = name.length() > 2 ? name.substring(name.length() - 2) : name;
        setImageDrawable(new NameDrawable(text, COLORS[Math.abs((id != null ? id : name).hashCode() % COLORS.length)]));
    }

    public void setResource(Uri uri) {
        setAvatar(uri != null ? uri.toString() : null, 0);
    }

    public void setDefaultDrawable() {
        ImageLoader.getInstance().cancelDisplayTask(this);
        setImageResource(defaultResId);
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
        setClipToOutline(circle || cornerRadius > 0);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (AsyncImageView.this.circle) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                } else {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                }
            }
        });
    }

    private static final class NameDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String text;
        private final int color;

        NameDrawable(String text, int color) {
            this.text = text;
            this.color = color;
        }

        @Override
        public void draw(Canvas canvas) {
            float w = getBounds().width();
            float h = getBounds().height();
            paint.setColor(color);
            canvas.drawRect(getBounds(), paint);
            paint.setColor(0xFFFFFFFF);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(Math.min(w, h) / 3);
            canvas.drawText(text, getBounds().left + w / 2, getBounds().top + h / 2 - (paint.ascent() + paint.descent()) / 2, paint);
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
            return PixelFormat.OPAQUE;
        }
    }
}
