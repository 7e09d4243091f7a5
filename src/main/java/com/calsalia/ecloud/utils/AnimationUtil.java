package com.calsalia.ecloud.utils;

/**
 * 页面切换动画
 */
public class AnimationUtil {

    /**
     * The enter and exit animations of the next transition; 0 means none is pending.
     */
    public static int ANIM_IN = 0;
    public static int ANIM_OUT = 0;

    public static void setAnimations(int animIn, int animOut) {
        ANIM_IN = animIn;
        ANIM_OUT = animOut;
    }

    public static void clear() {
        ANIM_IN = 0;
        ANIM_OUT = 0;
    }
}
