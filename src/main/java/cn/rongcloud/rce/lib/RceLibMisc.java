package cn.rongcloud.rce.lib;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

/**
 * Hooks the app gives the data layer.
 */
public class RceLibMisc {
    private static CustomPortraitGenerator customPortraitGenerator;

    /** Draws the portrait of a user who has none. */
    public interface CustomPortraitGenerator {
        @NonNull
        Bitmap getPortrait(String name, String userId);
    }

    public static void setCustomPortraitGenerator(CustomPortraitGenerator generator) {
        customPortraitGenerator = generator;
    }

    public static CustomPortraitGenerator getCustomPortraitGenerator() {
        return customPortraitGenerator;
    }
}
