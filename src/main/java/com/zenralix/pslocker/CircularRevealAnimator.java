/*
 * Runs a circular reveal with one ValueAnimator, which steps the radius from the reveal info's
 * start value to its end value and hands each frame's radius to the layout. The layout's start and
 * end hooks wrap the run. Callers set the duration and interpolator, add any callbacks, then call
 * start.
 */
package com.zenralix.pslocker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

/**
 * Animates a reveal layout's circle from the start to the end radius of its reveal info.
 */
public final class CircularRevealAnimator {
    public interface AnimationCallback {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private final ValueAnimator animator;

    /**
     * CircularRevealFactory builds this only after it has attached the info to the layout.
     */
    CircularRevealAnimator(final RevealAnimation layout, RevealAnimation.RevealInfo info) {
        animator = ValueAnimator.ofFloat(info.startRadius, info.endRadius);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat produces Float values, so the cast unboxes the current radius.
                layout.setRevealRadius((float) animation.getAnimatedValue());
            }
        });
        // This listener is added first, so the layout's hooks run before the callbacks that are
        // added later.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                layout.onRevealAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layout.onRevealAnimationEnd();
            }
        });
    }

    /**
     * This must be set before start to take effect.
     */
    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /**
     * Each call adds another listener, so adding the same callback twice makes it fire twice.
     */
    public void addAnimationCallback(final AnimationCallback callback) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                callback.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onAnimationEnd();
            }
        });
    }

    /**
     * ValueAnimator needs a thread with a Looper, normally the main thread.
     */
    public void start() {
        animator.start();
    }
}
