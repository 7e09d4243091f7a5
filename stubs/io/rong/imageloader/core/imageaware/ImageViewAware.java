/* Stand-in for the image loader inside the IM SDK (not served by any registry): the image view a load goes to,
 * Universal Image Loader's. */
package io.rong.imageloader.core.imageaware;

import android.widget.ImageView;

public class ImageViewAware extends com.nostra13.universalimageloader.core.imageaware.ImageViewAware {
    public ImageViewAware(ImageView imageView) {
        super(imageView);
    }
}
