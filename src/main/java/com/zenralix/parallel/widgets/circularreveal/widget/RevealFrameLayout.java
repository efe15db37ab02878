/*
 * Clips the child named by the attached RevealInfo to a circle while a reveal animation runs, so
 * that child shows only inside the current radius around the info's center. The animation drives
 * the state: onRevealAnimationStart sets running, each setRevealRadius stores the radius and
 * schedules a redraw, and end or cancel clear running and redraw once. Other children, and every
 * frame outside an animation, take the plain FrameLayout drawing path.
 */
package com.zenralix.parallel.widgets.circularreveal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zenralix.pslocker.RevealAnimation;

/**
 * A FrameLayout that, while a reveal runs, draws the child named in its reveal info only inside
 * the circle of the current radius.
 */
public class RevealFrameLayout extends FrameLayout implements RevealAnimation {
    /**
     * Reused for every clipped frame and reset before each use, so drawing allocates no new Path.
     */
    private final Path path = new Path();
    private RevealInfo info;
    /**
     * True only between onRevealAnimationStart and onRevealAnimationEnd or cancel.
     */
    private boolean running;
    private float radius;

    public RevealFrameLayout(Context context) {
        super(context);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void attachRevealInfo(RevealInfo info) {
        this.info = info;
    }

    @Override
    public void onRevealAnimationStart() {
        running = true;
    }

    @Override
    public void onRevealAnimationEnd() {
        running = false;
        // Without this redraw the child would keep the last frame's clip until something else
        // invalidated the layout.
        invalidate();
    }

    @Override
    public void onRevealAnimationCancel() {
        onRevealAnimationEnd();
    }

    @Override
    public void setRevealRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The child is matched by identity against the object the info's target currently returns.
        if (!running || info == null || child != info.target.get()) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // Saving and restoring around the child keeps the circular clip off the siblings drawn
        // after it.
        int saved = canvas.save();
        path.reset();
        path.addCircle(info.centerX, info.centerY, radius, Path.Direction.CW);
        canvas.clipPath(path);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(saved);
        return result;
    }
}
