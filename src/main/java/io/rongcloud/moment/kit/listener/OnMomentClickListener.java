package io.rongcloud.moment.kit.listener;

import android.net.Uri;
import android.view.View;

/**
 * Clicks in the moments that the app handles: a user's name or portrait, and forwarding a picture.
 */
public interface OnMomentClickListener {
    void onClick(View v, String userId);

    void onForwardClick(View view, Uri imageUrl);
}
