package com.zenralix.pslocker;

import android.view.View;

import java.lang.ref.WeakReference;

public final class CircularRevealFactory {
    /**
     * A reveal of view, which must sit directly in a {@link RevealAnimation} layout, around
     * (centerX, centerY) in that layout.
     */
    public static CircularRevealAnimator createCircularReveal(View view, int centerX, int centerY,
                                                              float startRadius, float endRadius) {
        // Throws ClassCastException when the view's direct parent is not a RevealAnimation.
        RevealAnimation layout = (RevealAnimation) view.getParent();
        // Only a weak reference to the view is kept, so the info does not hold a removed view
        // alive.
        RevealAnimation.RevealInfo info = new RevealAnimation.RevealInfo(centerX, centerY, startRadius, endRadius,
                new WeakReference<>(view));
        // Attached before the animator exists, so the layout knows the centre before the first
        // radius update.
        layout.attachRevealInfo(info);
        return new CircularRevealAnimator(layout, info);
    }
}
