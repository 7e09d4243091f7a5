/*
 * Message codes from 100 to 106 for the shake screen's animation stages and for image and network
 * results.
 */
package com.calsalia.ecloud.shake.mvp;

public final class StatusCode{

    public static final int RESULT_ANIM_VISIBLE_END = 100;//结果view显示动画结束
    public static final int RESULT_ANIM_GONE_END = 101;//结果view隐藏动画结束
    public static final int HAND_ANIM_START = 102;//摇一摇手机动画开始
    public static final int HAND_ANIM_END = 103;//摇一摇手机动画结束
    public static final int SET_IMG_SUC = 104;//设置图片成功
    public static final int SET_NET_SUC = 105;//设置信息成功
    public static final int SET_NET_FAIL = 106;//设置信息失败


}
