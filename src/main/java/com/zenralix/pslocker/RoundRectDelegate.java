/*
 * Draws card backgrounds with RoundRectDrawableWithShadow and keeps each card's padding and
 * minimum size matched to that drawable. installPainter sets a shared routine that builds rounded
 * rectangles from four quarter-circle wedges and three rectangles. The per-card methods reach the
 * drawable by casting the card background, change it, and call updatePadding when radius or
 * maximum elevation changes. initialize must run first, since every other per-card method expects
 * the background it sets.
 */
package com.zenralix.pslocker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class RoundRectDelegate implements CardDelegate {
    /**
     * The painter reuses this one rectangle for every arc, so drawing allocates no RectF, and all
     * drawables share it through the static painter.
     */
    final RectF arcBounds = new RectF();

    @Override
    public void installPainter() {
        // Sets a static field, so the delegate installed last paints every RoundRectDrawableWithShadow instance.
        RoundRectDrawableWithShadow.painter = new RoundRectDrawableWithShadow.RoundRectDrawer() {
            @Override
            public final void draw(Canvas canvas, RectF bounds, float vectorRadius, Paint paint) {
                // Distance between the left and right corner centers, since each center sits
                // radius plus 0.5 in from its edge: width 100 and radius 10 give 100 − 20 − 1 =
                // 79, moving the center from 10.5 to 89.5.
                float roundRectHorizontalInset = bounds.width() - (vectorRadius * 2f) - 1f;
                float roundRectVerticalInset = bounds.height() - (vectorRadius * 2f) - 1f;

                // With a radius under one pixel, corners are skipped and only the middle band is
                // drawn.
                if (vectorRadius >= 1f) {
                    float roundCornerRadius = vectorRadius + 0.5f;
                    arcBounds.set(-roundCornerRadius, -roundCornerRadius, roundCornerRadius, roundCornerRadius);
                    int count = canvas.save();
                    canvas.translate(bounds.left + roundCornerRadius, bounds.top + roundCornerRadius);
                    // Each drawArc paints the 180° to 270° wedge, the top-left quadrant, and each
                    // translate and rotate pair carries it to the next corner clockwise.
                    canvas.drawArc(arcBounds, 180f, 90f, true, paint);
                    canvas.translate(roundRectHorizontalInset, 0f);
                    canvas.rotate(90f);
                    canvas.drawArc(arcBounds, 180f, 90f, true, paint);
                    // After the first rotation the x axis points down, so the vertical distance is
                    // used to reach the bottom-right corner.
                    canvas.translate(roundRectVerticalInset, 0f);
                    canvas.rotate(90f);
                    canvas.drawArc(arcBounds, 180f, 90f, true, paint);
                    canvas.translate(roundRectHorizontalInset, 0f);
                    canvas.rotate(90f);
                    canvas.drawArc(arcBounds, 180f, 90f, true, paint);
                    // Restores the unrotated canvas so the strips below use the original
                    // coordinates.
                    canvas.restoreToCount(count);
                    // Top and bottom strips between the corner wedges, stretched one pixel past
                    // each wedge center so they meet the wedges.
                    canvas.drawRect(bounds.left + roundCornerRadius - 1f, bounds.top, (bounds.right - roundCornerRadius) + 1f, bounds.top + roundCornerRadius, paint);
                    canvas.drawRect(bounds.left + roundCornerRadius - 1f, bounds.bottom - roundCornerRadius, (bounds.right - roundCornerRadius) + 1f, bounds.bottom, paint);
                }

                // Middle band across the full width between the top and bottom radius, and the
                // whole shape when the radius is below 1.
                canvas.drawRect(bounds.left, bounds.top + vectorRadius, bounds.right, bounds.bottom - vectorRadius, paint);
            }
        };
    }

    @Override
    public final void initialize(CardHost card, Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation) {
        RoundRectDrawableWithShadow cardBackground = new RoundRectDrawableWithShadow(context.getResources(), backgroundColor, radius, elevation, maxElevation);
        cardBackground.setPreventCornerOverlap(card.getPreventCornerOverlap());
        card.setCardBackground(cardBackground);
        // Applies the new drawable's shadow padding and minimum size right away.
        updatePadding(card);
    }

    @Override
    public final void updatePadding(CardHost card) {
        Rect shadowPadding = new Rect();
        getShadowDrawable(card).getPadding(shadowPadding);
        // Minimum sizes are rounded up, so the int size is never smaller than the computed float.
        card.setMinWidthHeight((int) Math.ceil(getMinWidth(card)), (int) Math.ceil(getMinHeight(card)));
        card.setPadding(shadowPadding.left, shadowPadding.top, shadowPadding.right, shadowPadding.bottom);
    }

    /**
     * Nothing to do here, because updatePadding applies the shadow padding whether or not compat
     * padding is set.
     */
    @Override
    public final void onCompatPaddingChanged(CardHost card) {
    }

    @Override
    public final void onPreventCornerOverlapChanged(CardHost card) {
        RoundRectDrawableWithShadow background = getShadowDrawable(card);
        background.setPreventCornerOverlap(card.getPreventCornerOverlap());
        updatePadding(card);
    }

    @Override
    public final void setColor(CardHost card, ColorStateList color) {
        RoundRectDrawableWithShadow background = getShadowDrawable(card);
        background.setColor(color);
        // Only a redraw is needed, because color affects neither the padding nor the minimum size.
        background.invalidateSelf();
    }

    @Override
    public final ColorStateList getColor(CardHost card) {
        return getShadowDrawable(card).color;
    }

    @Override
    public final void setRadius(CardHost card, float radius) {
        RoundRectDrawableWithShadow background = getShadowDrawable(card);
        // The drawable is looked up before this check, so a card without this background throws
        // ClassCastException before a negative radius is reported.
        if (radius < 0.0F) {
            throw new IllegalArgumentException("Invalid radius " + radius + ". Must be >= 0");
        }

        // Rounds to the nearest whole pixel, so 3.4 becomes 3.0 and 3.5 becomes 4.0.
        float roundedRadius = (int) (0.5F + radius);
        // The drawable is marked dirty and redrawn only when the rounded radius differs, so a
        // repeat value only refreshes padding.
        if (background.radius != roundedRadius) {
            background.radius = roundedRadius;
            background.dirty = true;
            background.invalidateSelf();
        }

        updatePadding(card);
    }

    @Override
    public final float getRadius(CardHost card) {
        return getShadowDrawable(card).radius;
    }

    @Override
    public final void setElevation(CardHost card, float elevation) {
        RoundRectDrawableWithShadow background = getShadowDrawable(card);
        // Padding is not updated here, because the minimum size uses maxElevation, not elevation.
        background.setSizes(elevation, background.maxElevation);
    }

    @Override
    public final float getElevation(CardHost card) {
        return getShadowDrawable(card).elevation;
    }

    @Override
    public final void setMaxElevation(CardHost card, float maxElevation) {
        RoundRectDrawableWithShadow background = getShadowDrawable(card);
        background.setSizes(background.elevation, maxElevation);
        updatePadding(card);
    }

    @Override
    public final float getMaxElevation(CardHost card) {
        return getShadowDrawable(card).maxElevation;
    }

    @Override
    public final float getMinWidth(CardHost card) {
        RoundRectDrawableWithShadow background = getShadowDrawable(card);
        // maxElevation 8, radius 0, insetShadow 4: max(8, 4+4)*2 + (4+8)*2 = 16 + 24 = 40.
        return Math.max(background.maxElevation, background.radius + background.insetShadow + background.maxElevation / 2.0F) * 2.0F + (background.insetShadow + background.maxElevation) * 2.0F;
    }

    @Override
    public final float getMinHeight(CardHost card) {
        RoundRectDrawableWithShadow background = getShadowDrawable(card);
        // Vertical parts use 1.5 times the maximum elevation. With the same values: max(8, 4+6)*2 +
        // (4+12)*2 = 20 + 32 = 52.
        return Math.max(background.maxElevation, background.radius + background.insetShadow + background.maxElevation * 1.5F / 2.0F) * 2.0F + (background.insetShadow + background.maxElevation * 1.5F) * 2.0F;
    }

    private static RoundRectDrawableWithShadow getShadowDrawable(CardHost card) {
        // Throws ClassCastException if the card background is not a RoundRectDrawableWithShadow.
        return (RoundRectDrawableWithShadow) card.getCardBackground();
    }
}
