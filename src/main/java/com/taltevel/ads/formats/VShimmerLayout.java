/*
 * Draws a moving band of light over its children. startShimmerAnimation runs an endless 1.5 s
 * animator that writes its 0 to 1 value into progress and redraws. dispatchDraw paints the band
 * after the children, at a position derived from progress. stopShimmerAnimation, which also runs
 * on detach, cancels the animator and sets progress back to -1, which stops the band from being
 * drawn.
 */
package com.taltevel.ads.formats;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A layout that sweeps a light band across its children, to draw the eye to a button. */
public class VShimmerLayout extends FrameLayout {
    private final Paint paint = new Paint();
    private ValueAnimator animator;
    /**
     * Holds -1 while no animation runs, which makes dispatchDraw skip the band; otherwise it runs
     * from 0 to 1.
     */
    private float progress = -1f;

    public VShimmerLayout(Context context) {
        super(context);
    }

    public VShimmerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VShimmerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startShimmerAnimation() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopShimmerAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = -1f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopShimmerAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = getWidth();
        if (progress < 0f || width == 0) {
            return;
        }
        // The band is a third of the width wide, and its left edge runs from -width/3 to width, so
        // it starts fully off the left side and ends fully off the right. For example, with a
        // width of 300, x goes from -100 to 300 and the band covers x to x+100.
        float x = -width / 3f + progress * width * 4 / 3f;
        // The band fades from clear to 0x66 white and back to clear. CLAMP extends the clear end
        // colours across the rest of the rectangle, so only the band is tinted.
        paint.setShader(new LinearGradient(x, 0, x + width / 3f, 0,
                new int[] {0x00FFFFFF, 0x66FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, getHeight(), paint);
    }
}
