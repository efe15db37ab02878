/*
 * Implements CardDelegate for Lollipop and later. Radius, color, max elevation and the two padding
 * flags live in a RoundRectDrawable set as the card's background, and the shadow depth uses the
 * view's own elevation. initialize must run first, because every other method casts the background
 * back to RoundRectDrawable. Changes to max elevation, compat padding or corner overlap all pass
 * through setMaxElevation, which updates the drawable and then recomputes the card's padding.
 */
package com.zenralix.pslocker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class LollipopCardDelegate implements CardDelegate {
    /**
     * Throws ClassCastException if the background has since been replaced by another drawable
     * type.
     */
    private static RoundRectDrawable getCardBackground(CardHost card) {
        return (RoundRectDrawable) card.getCardBackground();
    }

    @Override
    public final float getMinWidth(CardHost card) {
        // Twice the radius, one for each side. A radius of 4 gives a minimum of 8.
        return getCardBackground(card).radius * 2.0f;
    }

    @Override
    public final float getMinHeight(CardHost card) {
        return getCardBackground(card).radius * 2.0f;
    }

    /**
     * Reapplies the current max elevation so that the drawable picks up the new flag and the
     * padding is recomputed.
     */
    @Override
    public final void onPreventCornerOverlapChanged(CardHost card) {
        setMaxElevation(card, getCardBackground(card).maxElevation);
    }

    @Override
    public final float getRadius(CardHost card) {
        return getCardBackground(card).radius;
    }

    /**
     * The background is set before setMaxElevation because setMaxElevation reads it back from the
     * card.
     */
    @Override
    public final void initialize(CardHost card, Context context, ColorStateList color, float radius, float elevation, float maxElevation) {
        card.setCardBackground(new RoundRectDrawable(color, radius));
        View cardView = card.getCardView();
        // Clips the view's content to its outline.
        cardView.setClipToOutline(true);
        cardView.setElevation(elevation);
        setMaxElevation(card, maxElevation);
    }

    @Override
    public final void setElevation(CardHost card, float elevation) {
        card.getCardView().setElevation(elevation);
    }

    @Override
    public final void setMaxElevation(CardHost card, float maxElevation) {
        RoundRectDrawable background = getCardBackground(card);
        boolean useCompatPadding = card.getUseCompatPadding();
        boolean preventCornerOvelap = card.getPreventCornerOverlap();
        // The drawable is changed and redrawn only when one of the three values differs. Padding
        // is recalculated either way.
        if (!(maxElevation == background.maxElevation && background.useCompatPadding == useCompatPadding && background.preventCornerOverlap == preventCornerOvelap)) {
            background.maxElevation = maxElevation;
            background.useCompatPadding = useCompatPadding;
            background.preventCornerOverlap = preventCornerOvelap;
            background.updateBounds(null);
            background.invalidateSelf();
        }
        updatePadding(card);
    }

    @Override
    public final float getElevation(CardHost card) {
        return card.getCardView().getElevation();
    }

    @Override
    public final float getMaxElevation(CardHost card) {
        return getCardBackground(card).maxElevation;
    }

    @Override
    public final void setRadius(CardHost card, float radius) {
        RoundRectDrawable background = getCardBackground(card);
        // Exact float comparison. Setting the same radius skips the bounds update and redraw.
        if (radius != background.radius) {
            background.radius = radius;
            background.updateBounds(null);
            background.invalidateSelf();
        }
    }

    @Override
    public final void updatePadding(CardHost card) {
        // Without compat padding the card gets no padding, whatever its elevation or radius.
        if (!card.getUseCompatPadding()) {
            card.setPadding(0, 0, 0, 0);
            return;
        }
        float maxElevation = getCardBackground(card).maxElevation;
        float radius = getCardBackground(card).radius;
        // Rounds up, so a computed padding of 2.1 becomes 3 pixels.
        int horizontalPadding = (int) Math.ceil(RoundRectDrawableWithShadow.calculateHorizontalPadding(maxElevation, radius, card.getPreventCornerOverlap()));
        int verticalPadding = (int) Math.ceil(RoundRectDrawableWithShadow.calculateVerticalPadding(maxElevation, radius, card.getPreventCornerOverlap()));
        card.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    @Override
    public final void setColor(CardHost card, ColorStateList color) {
        RoundRectDrawable background = getCardBackground(card);
        background.setColor(color);
        background.invalidateSelf();
    }

    @Override
    public final ColorStateList getColor(CardHost card) {
        return getCardBackground(card).color;
    }

    @Override
    public final void installPainter() {
    }

    /**
     * The same resync as onPreventCornerOverlapChanged, here for the compat padding flag.
     */
    @Override
    public final void onCompatPaddingChanged(CardHost card) {
        setMaxElevation(card, getMaxElevation(card));
    }
}
