package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import io.rong.imageloader.core.ImageLoader;

/**
 * An image view that loads its picture (a web address, file or content uri) in the background.
 */
public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayImage(String uri) {
        ImageLoader.getInstance().displayImage(uri, this);
    }

    /**
     * Loads the picture for a cell: it is shown at most width by height pixels.
     */
    public void displayImage(String uri, int width, int height) {
        setAdjustViewBounds(true);
        setMaxWidth(width);
        setMaxHeight(height);
        displayImage(uri);
    }

    /**
     * Shows the default cover until the picture has been loaded.
     */
    public void displayCoverImage(String uri, int defaultRes) {
        setImageResource(defaultRes);
        displayImage(uri);
    }
}
