/*
 * Shows a floating tip with a step counter and hides it by fading out five seconds after the most
 * recent show() call. The view, the two fade animations and the flags are static and shared
 * between show() and closeTipTask. show() attaches the view if needed, refreshes the count and
 * restarts the countdown. When the countdown ends, closeTipTask starts the fade-out, and the
 * fade-out's end listener detaches the view.
 */
package com.brarofen.accessibility.autoinstall.view;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.brarofen.accessibility.utils.AccessibilityConfig;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.ripple_framework.accessibility.R;

public class AnimationImpl {

    /**
     * Fade-out length in milliseconds.
     */
    private static final int COUNT_DURATION = 500;

    private static Animation fadeOut;
    private static Animation fadeIn;
    /**
     * Delay in milliseconds from the latest show() call until the fade-out starts.
     */
    private static final int DEFAULT_DURATION = 5000;
    /**
     * Inflated once when the class loads and reused for every show, so text and animations carry
     * over between shows.
     */
    private static AppAutoInstallTipsView tipsView = (AppAutoInstallTipsView) ViewUtils
        .inflate(GlobalConfig.getAppContext(), R.layout.app_auto_install_tips);
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while the tip is attached as a floating view; the fade-out end listener clears it so
     * the next show() attaches the view again.
     */
    private static boolean hasAddView = false;
    private static boolean isFirstShow = true;
    /**
     * Set only by closeTipTask; the fade-out listener removes the view only while this is still
     * true.
     */
    private static boolean fadingOut = false;

    private AnimationImpl() {
        //Do nothing
    }

    public static void show() {
        AccessibilityConfig.increaseAutoInstallSaveSteps();
        // Reset before clearAnimation so that cancelling a running fade-out leaves the listener
        // seeing false, and the view stays attached.
        fadingOut = false;
        tipsView.getContentContainer().clearAnimation();
        if (!hasAddView) {
            ViewUtils.showFloatingView(GlobalConfig.getAppContext(), tipsView,
                    false, false, false, Gravity.CENTER, GlobalConfig.getAppContext().getResources()
                    .getDimensionPixelOffset(R.dimen.app_auto_install_tips_width),
                    GlobalConfig.getAppContext().getResources()
                    .getDimensionPixelOffset(R.dimen.app_auto_install_tips_height));
            hasAddView = true;
            // The first show builds a zero-length fade-in without starting it; later attachments
            // play it.
            if (isFirstShow) {
                fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(0);
                isFirstShow = false;
            } else {
                tipsView.getContentContainer().clearAnimation();
                tipsView.getContentContainer().startAnimation(fadeIn);
            }
        }
        tipsView.setNum(String.valueOf(AccessibilityConfig.getKeyAutoInstallSaveSteps()));
        // Each call restarts the countdown: calls at 0 s and 3 s make the fade-out begin at 8 s.
        handler.removeCallbacks(closeTipTask);
        handler.postDelayed(closeTipTask, DEFAULT_DURATION);
        // Built once, in the same call that schedules closeTipTask, so the task's first run finds
        // it set.
        if (fadeOut == null) {
            fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(COUNT_DURATION);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!fadingOut) {
                        return;
                    }
                    ViewUtils.removeFloatingView( GlobalConfig.getAppContext(), tipsView);
                    hasAddView = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
        }
    }

    private static Runnable closeTipTask = new Runnable() {
        @Override
        public void run() {
            if (tipsView != null) {
                tipsView.getContentContainer().clearAnimation();
                fadingOut = true;
                tipsView.getContentContainer().startAnimation(fadeOut);
            }
        }
    };
}
