/*
 * Alpha and vertical-translation animations with a fixed 300 ms duration. The fade-ins make the
 * view visible at alpha 0 before animating. The combined methods run the background fade and the
 * panel slide together, with an optional listener for the end.
 */
package com.cyrotec.god.app.tools;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 属性动画工具
 */
public class AnimationUtil {

    private static final long DURATION = 300;

    public static void fadeIn(View view) {
        // Setting alpha to 0 before making the view visible keeps it from appearing at full
        // opacity for a frame.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(DURATION).start();
    }

    public static void fadeOut(View view, Animator.AnimatorListener listener) {
        // Starts from the current alpha, so fading a half-faded view continues from there. The
        // view stays VISIBLE at alpha 0 unless the listener hides it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0f);
        animator.setDuration(DURATION);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * 背景淡入，同时面板从 fromY 移到 toY（结束于面板布局的位置）
     */
    public static void fadeInWithYAnim(View bg, View panel, int fromY, int toY, Animator.AnimatorListener listener) {
        bg.setAlpha(0f);
        bg.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(bg, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(panel, View.TRANSLATION_Y, fromY - toY, 0f));
        start(set, listener);
    }

    /**
     * 背景淡出，同时面板从 fromY 移到 toY（从面板布局的位置开始）
     */
    public static void fadeOutWithYAnim(View bg, View panel, int fromY, int toY, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(bg, View.ALPHA, bg.getAlpha(), 0f),
                ObjectAnimator.ofFloat(panel, View.TRANSLATION_Y, 0f, toY - fromY));
        start(set, listener);
    }

    private static void start(AnimatorSet set, Animator.AnimatorListener listener) {
        // The set's duration applies to every child animator, overriding their own.
        set.setDuration(DURATION);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }
}
