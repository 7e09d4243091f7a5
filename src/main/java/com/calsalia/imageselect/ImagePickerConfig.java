package com.calsalia.imageselect;

import android.app.Activity;
import android.content.Intent;

import com.calsalia.imagepicker.ui.ImageGridActivity;

/**
 * Opens the app's picture picker for a screen; the picked paths come back to that screen's
 * onActivityResult under the request code given (ImageGridActivity.EXTRA_RESULT_ITEMS).
 */
public class ImagePickerConfig {

    private static final ImagePickerConfig INSTANCE = new ImagePickerConfig();

    public static ImagePickerConfig getInstance() {
        return INSTANCE;
    }

    /**
     * @param selectLimit most pictures that can be ticked
     * @param crop        whether a single picked picture is cropped square before it is returned
     * @param requestCode the request code the answer comes back with
     */
    public void imagePickerConfig(Activity activity, int selectLimit, boolean crop, int requestCode) {
        Intent intent = new Intent(activity, ImageGridActivity.class);
        intent.putExtra(ImageGridActivity.EXTRA_SELECT_LIMIT, selectLimit);
        intent.putExtra(ImageGridActivity.EXTRA_CROP, crop);
        activity.startActivityForResult(intent, requestCode);
    }
}
