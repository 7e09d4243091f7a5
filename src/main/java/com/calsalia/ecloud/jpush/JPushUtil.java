package com.calsalia.ecloud.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送工具
 */
public class JPushUtil {

    /**
     * Sequence numbers of the alias and tag requests; the push service echoes them back.
     */
    private static int sequence = 0;

    /**
     * 解除推送别名和标签的绑定, so no push for the last account reaches this device.
     */
    public static void clearAliasAndTag(Context context) {
        JPushInterface.deleteAlias(context, ++sequence);
        JPushInterface.cleanTags(context, ++sequence);
    }
}
