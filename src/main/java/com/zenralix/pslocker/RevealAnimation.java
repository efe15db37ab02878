package com.zenralix.pslocker;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A layout that can clip one of its children to a growing or shrinking circle.
 */
public interface RevealAnimation {
    void attachRevealInfo(RevealInfo info);

    void onRevealAnimationStart();

    void onRevealAnimationEnd();

    void onRevealAnimationCancel();

    void setRevealRadius(float radius);

    /** The circle's centre in the layout, its two radii and the child it clips. */
    final class RevealInfo {
        public final int centerX;
        public final int centerY;
        public final float startRadius;
        public final float endRadius;
        /**
         * The view is held weakly so this info does not keep it alive. get() may return null once
         * the view is gone.
         */
        public final WeakReference<View> target;

        public RevealInfo(int centerX, int centerY, float startRadius, float endRadius, WeakReference<View> target) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.startRadius = startRadius;
            this.endRadius = endRadius;
            this.target = target;
        }
    }
}
