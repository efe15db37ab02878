/*
 * Defines the calls a card view uses to hand off its background. One call installs the drawing
 * routine. One call creates the background for a card. The rest read or change its color, corner
 * radius and elevations, and keep padding and minimum size in step with the shadow.
 */
package com.zenralix.pslocker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public interface CardDelegate {
    /**
     * Replaces the shared painter used by all RoundRectDrawableWithShadow instances.
     */
    void installPainter();

    /**
     * In RoundRectDelegate this must run before any other per-card call, because those calls cast
     * the background that this call installs.
     */
    void initialize(CardHost card, Context context, ColorStateList color, float radius, float elevation, float maxElevation);

    void updatePadding(CardHost card);

    void onCompatPaddingChanged(CardHost card);

    void onPreventCornerOverlapChanged(CardHost card);

    void setColor(CardHost card, ColorStateList backgroundColor);

    ColorStateList getColor(CardHost card);

    void setRadius(CardHost card, float radius);

    float getRadius(CardHost card);

    void setElevation(CardHost card, float elevation);

    float getElevation(CardHost card);

    void setMaxElevation(CardHost card, float maxElevation);

    float getMaxElevation(CardHost card);

    float getMinWidth(CardHost card);

    float getMinHeight(CardHost card);
}
