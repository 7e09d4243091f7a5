package com.calsalia.ecloud.shake.mvp;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * The shake screen's animations: the two halves of the background part and come back, and the
 * result panel slides in or out. Each animation reports to the listener with its StatusCode id:
 * the halves with HAND_ANIM_START / HAND_ANIM_END, the panel with RESULT_ANIM_VISIBLE_END or
 * RESULT_ANIM_GONE_END.
 */
public class NeedForAnim {

    private static final long HAND_DURATION = 600;
    private static final long RESULT_DURATION = 300;

    public interface AnimListener {
        void onAnimationStart(int animID, Animation animation);

        void onAnimationEnd(int animID, Animation animation);

        void onAnimationRepeat(int animID, Animation animation);
    }

    private AnimListener animListener;

    public void setAnimListener(AnimListener animListener) {
        this.animListener = animListener;
    }

    /** Upper half: up by half its height and back; drives the hand start and end events. */
    public Animation getUpAnim() {
        Animation anim = handAnim(-0.5f);
        anim.setAnimationListener(new Reporter(StatusCode.HAND_ANIM_START, StatusCode.HAND_ANIM_END));
        return anim;
    }

    /** Lower half: down by half its height and back, in step with the upper half. */
    public Animation getDownAnim() {
        return handAnim(0.5f);
    }

    public Animation getResultVisibleAnim() {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setDuration(RESULT_DURATION);
        set.setAnimationListener(new Reporter(StatusCode.RESULT_ANIM_VISIBLE_END, StatusCode.RESULT_ANIM_VISIBLE_END));
        return set;
    }

    public Animation getResultGoneAnim() {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(RESULT_DURATION);
        set.setAnimationListener(new Reporter(StatusCode.RESULT_ANIM_GONE_END, StatusCode.RESULT_ANIM_GONE_END));
        return set;
    }

    private static Animation handAnim(float toY) {
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, toY);
        out.setDuration(HAND_DURATION / 2);
        TranslateAnimation back = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -toY);
        back.setDuration(HAND_DURATION / 2);
        back.setStartOffset(HAND_DURATION / 2);
        set.addAnimation(out);
        set.addAnimation(back);
        return set;
    }

    /** Hands an animation's events to the listener under the given ids. */
    private class Reporter implements Animation.AnimationListener {
        private final int startId;
        private final int endId;

        Reporter(int startId, int endId) {
            this.startId = startId;
            this.endId = endId;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (animListener != null) {
                animListener.onAnimationStart(startId, animation);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animListener != null) {
                animListener.onAnimationEnd(endId, animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (animListener != null) {
                animListener.onAnimationRepeat(startId, animation);
            }
        }
    }
}
