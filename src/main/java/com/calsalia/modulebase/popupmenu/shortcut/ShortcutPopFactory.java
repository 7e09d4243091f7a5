/*
 * Builds the four kinds of shortcut popup. Each one pairs a data provider with scale animations
 * and the caller's click listener. The message, common and work popups use singleton providers and
 * the default top-right-pivot animations. The two-level popup is centred, gets a new
 * OneLevelPopDataProvider each time, and scales from its bottom-right corner.
 */
package com.calsalia.modulebase.popupmenu.shortcut;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class ShortcutPopFactory {

    /**
     * The message popup lists the five common entries plus mark-all-read, taken from the shared
     * MessagePopDataProvider list.
     */
    public static ShortcutPop createMessagePop(Context context, BaseQuickAdapter.OnItemClickListener listener) {
        ShortcutPop shortcutPop = new ShortcutPop.Builder(context).setDataProvider(MessagePopDataProvider.instance())
                .setShowAnimation(getDefaultShowAnimation())
                .setDismissAnimation(getDefaultDismissAnimation())
                .setListener(listener)
                .build();
        return shortcutPop;
    }
    public static ShortcutPop createCommonPop(Context context, BaseQuickAdapter.OnItemClickListener listener) {
        ShortcutPop shortcutPop = new ShortcutPop.Builder(context).setDataProvider(CommonPopDataProvider.instance())
                .setShowAnimation(getDefaultShowAnimation())
                .setDismissAnimation(getDefaultDismissAnimation())
                .setListener(listener)
                .build();
        return shortcutPop;
    }
    /**
     * Same as the common popup but backed by WorkPopDataProvider, which loads the same five
     * configs into its own cached list.
     */
    public static ShortcutPop createWorkPop(Context context, BaseQuickAdapter.OnItemClickListener listener) {
        ShortcutPop shortcutPop = new ShortcutPop.Builder(context).setDataProvider(WorkPopDataProvider.instance())
                .setShowAnimation(getDefaultShowAnimation())
                .setDismissAnimation(getDefaultDismissAnimation())
                .setListener(listener)
                .build();
        return shortcutPop;
    }

    public static ShortcutPop createTwoLevelPop(Context context, BaseQuickAdapter.OnItemClickListener listener) {
        // Pivot (1, 1) relative to the popup itself is its bottom-right corner, so it grows from
        // and shrinks into that corner over 300 ms.
        Animation showAnimation= new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,1f);
        showAnimation.setDuration(300);
        Animation dismissAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,1f);
        dismissAnimation.setDuration(300);
        // Gravity.CENTER is set only here; the other creators leave gravity at its default of 0.
        ShortcutPop shortcutPop = new ShortcutPop.Builder(context).setDataProvider(new OneLevelPopDataProvider())
                .setGravity(Gravity.CENTER)
                .setShowAnimation(showAnimation)
                .setDismissAnimation(dismissAnimation)
                .setListener(listener)
                .build();
        return shortcutPop;
    }

    /**
     * Scales both axes from 0 to 1 over 300 ms, with the pivot at x = full width and y = 0, which
     * is the popup's top-right corner. A new Animation is built on every call, so popups never
     * share one instance.
     */
    public static Animation getDefaultShowAnimation() {
        Animation showAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF,1f, Animation.RELATIVE_TO_SELF,0f);
        showAnimation.setDuration(300);
        return showAnimation;
    }
    /**
     * The reverse of the show animation: it shrinks to nothing toward the same top-right pivot
     * over 300 ms.
     */
    public static Animation getDefaultDismissAnimation() {
        Animation dismissAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF,1f, Animation.RELATIVE_TO_SELF,0f);
        dismissAnimation.setDuration(300);
        return dismissAnimation;
    }

}
