/*
 * Shows onboarding overlays that highlight a given view with a tip component, and records in the
 * "sp_name_long_for" preferences which ones were already shown. showGuideUserCenter starts a
 * three-step chain: dismissing its guide opens the work-bench guide, and dismissing that opens the
 * menu guide, so each tip appears only after the previous one closes. showGuideChatPlugin is a
 * separate one-off guide with its own flag. Every guide here is built with the same alpha 150,
 * target overlay and non-touchable outside settings.
 */
package com.calsalia.modulebase.widgets.guide.impl;

import android.app.Activity;
import android.view.View;

import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.widgets.guide.Guide;
import com.calsalia.modulebase.widgets.guide.GuideBuilder;

public class GuideUtil {

  /**
   * Preference key that gates the whole user-center chain, not just the menu step.
   */
  private static String MENU_GUIDE = "menu_guide";
  /**
   * Preference key that gates only the chat-plugin guide.
   */
  private static String CHAT_GUIDE = "chat_guide";
  /**
   * Last step of the chain; it checks and sets no flag, and its empty listener ends the chain
   * here.
   */
  public static void showGuideMenuCenter(final View firstView,final View thirdView,final Activity activity) {

        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(firstView)
                .setAlpha(150)
                .setOverlayTarget(true)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {

            }
        });
        builder.addComponent(new WorkMenuComponent());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(activity);
    }


  public static void showGuideUserCenter(final View firstView,final View thirdView, final Activity activity) {
    // Defaults to false, so with no stored value the chain runs; once true, this call does
    // nothing.
    boolean alreadyShown = SPUtil.getInstance("sp_name_long_for").getBoolean(MENU_GUIDE,false);
    if(!alreadyShown){
      // The stay-time event is recorded when the chain starts, not when it ends.
      BuryStatisticsUtil.onDynamicClick("guidepage_staytime");
      GuideBuilder builder = new GuideBuilder();
      builder.setTargetView(firstView)
              .setAlpha(150)
              .setOverlayTarget(true)
              .setOutsideTouchable(false);
      builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
        @Override
        public void onShown() {
            // The flag is written as soon as the first tip appears rather than when the chain
            // finishes, so leaving midway still stops the chain from starting again.
            SPUtil.getInstance("sp_name_long_for").put(MENU_GUIDE,true);
        }

        @Override
        public void onDismiss() {
            // Opening the next guide from onDismiss makes the tips appear one after another
            // instead of stacking on screen.
            showGuideWorkBench(firstView,thirdView,activity);
        }
      });
      builder.addComponent(new UserCenterComponent());
      Guide guide = builder.createGuide();
      guide.setShouldCheckLocInWindow(false);
      guide.show(activity);
    }
  }
  /**
   * Middle step of the chain; it is shown only from the user-center guide's dismissal.
   */
  private static void showGuideWorkBench(final View firstView,final View thirdView, final Activity activity) {

    GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(firstView)
                .setAlpha(150)
                .setOverlayTarget(true)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showGuideMenuCenter(firstView,thirdView,activity);
            }
        });
        builder.addComponent(new WorkBenchComponent());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(activity);
    }
  /**
   * Standalone guide that records the "guidepage_staytime" event when dismissed, and reads or
   * writes no preference flag.
   */
  private static void showGuideWorkQuick(final View firstView, final Activity activity) {

            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(firstView)
                    .setAlpha(150)
                    .setOverlayTarget(true)
                    .setOutsideTouchable(false);
            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {
                }

                @Override
                public void onDismiss() {
                  BuryStatisticsUtil.onDynamicClick("guidepage_staytime");
                }
            });
            builder.addComponent(new WorkQuickComponent());
            Guide guide = builder.createGuide();
            guide.setShouldCheckLocInWindow(false);
            guide.show(activity);

    }

  public static void showGuideChatPlugin(final View firstView, final Activity activity) {
    // Uses the same check-then-mark pattern as the user-center chain, but under CHAT_GUIDE, so the
    // two guides are tracked independently.
    boolean alreadyShown = SPUtil.getInstance("sp_name_long_for").getBoolean(CHAT_GUIDE,false);
    if(!alreadyShown){
      GuideBuilder builder = new GuideBuilder();
      builder.setTargetView(firstView)
              .setAlpha(150)
              .setOverlayTarget(true)
              .setOutsideTouchable(false);
      builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
        @Override
        public void onShown() {
          // Marked on show, so once the tip has appeared, later calls skip it even if it was never
          // closed.
          SPUtil.getInstance("sp_name_long_for").put(CHAT_GUIDE,true);
        }

        @Override
        public void onDismiss() {
        }
      });
      builder.addComponent(new ChatPluginComponent());
      Guide guide = builder.createGuide();
      guide.setShouldCheckLocInWindow(false);
      guide.show(activity);
    }
  }
}
