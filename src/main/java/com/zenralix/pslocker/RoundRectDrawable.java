package com.zenralix.pslocker;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A card background for API 21 and up: a filled rounded rectangle whose outline lets the view cast
 * its shadow and clip its children. With compat padding it is drawn inside the shadow's room.
 */
public class RoundRectDrawable extends Drawable {
    /** The corner radius. */
    float radius;
    /** The maximum elevation, whose shadow room compat padding keeps free. */
    float maxElevation;
    /**
     * This is off by default, so the rectangle fills the whole bounds.
     */
    boolean useCompatPadding = false;
    /** Padding also leaves room for the part of the corners that rounding cuts off. */
    boolean preventCornerOverlap = true;
    ColorStateList color;

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final RectF boundsF = new RectF();
    private final Rect boundsI = new Rect();

    public RoundRectDrawable(ColorStateList color, float radius) {
        this.radius = radius;
        setBackground(color);
    }

    private void setBackground(ColorStateList color) {
        // A null color draws nothing because it becomes transparent.
        this.color = color == null ? ColorStateList.valueOf(Color.TRANSPARENT) : color;
        paint.setColor(this.color.getColorForState(getState(), this.color.getDefaultColor()));
    }

    public void setColor(ColorStateList color) {
        setBackground(color);
        invalidateSelf();
    }

    /**
     * Null uses the current bounds.
     */
    void updateBounds(Rect bounds) {
        // The fields read below take effect only when bounds are recomputed here, so changing them
        // needs another call.
        if (bounds == null) {
            bounds = getBounds();
        }
        boundsI.set(bounds);
        if (useCompatPadding) {
            // Insets are rounded up so the drawn shape never reaches into the shadow's room.
            float vertical = RoundRectDrawableWithShadow.calculateVerticalPadding(maxElevation, radius, preventCornerOverlap);
            float horizontal = RoundRectDrawableWithShadow.calculateHorizontalPadding(maxElevation, radius, preventCornerOverlap);
            // For example, paddings of 2.3 horizontal and 4.1 vertical inset by 3 and 5 pixels on
            // each side.
            boundsI.inset((int) Math.ceil(horizontal), (int) Math.ceil(vertical));
        }
        // The float copy is drawn and the int copy gives the outline, so both describe the same
        // rectangle.
        boundsF.set(boundsI);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    @Override
    public void getOutline(Outline outline) {
        outline.setRoundRect(boundsI, radius);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(boundsF, radius, radius, paint);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        int newColor = color.getColorForState(stateSet, color.getDefaultColor());
        // Returning false when the color is unchanged spares a redraw.
        if (paint.getColor() == newColor) {
            return false;
        }
        paint.setColor(newColor);
        return true;
    }

    @Override
    public boolean isStateful() {
        return color.isStateful() || super.isStateful();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // This is always reported as translucent, whatever the color's alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
