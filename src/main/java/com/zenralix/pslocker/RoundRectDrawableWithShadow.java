package com.zenralix.pslocker;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * A card background for platforms without view elevation: the rounded rectangle, drawn by the
 * shared painter, over a shadow painted with gradients around it. Its padding leaves room for the
 * shadow.
 */
public class RoundRectDrawableWithShadow extends RoundRectDrawable {
    private static final double COS_45 = Math.cos(Math.toRadians(45));
    // The shadow falls further below the card than beside it.
    private static final float SHADOW_MULTIPLIER = 1.5f;

    /**
     * Draws the card's rounded rectangle; a CardDelegate installs it.
     */
    public interface RoundRectDrawer {
        void draw(Canvas canvas, RectF bounds, float radius, Paint paint);
    }

    static RoundRectDrawer painter;

    /** Set when the card bounds or the shadow must be rebuilt before the next draw. */
    boolean dirty = true;
    /** The elevation, as set. */
    float elevation;
    /** Extra shadow that keeps a gap from showing between the card and its shadow. */
    final int insetShadow;

    private final Paint cornerShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint edgeShadowPaint = new Paint(Paint.DITHER_FLAG);
    private final RectF cardBounds = new RectF();
    private final Path cornerShadowPath = new Path();
    private final int shadowStartColor;
    private final int shadowEndColor;
    // The drawn shadow width: the elevation scaled, plus the extra shadow.
    private float shadowExtent;

    public RoundRectDrawableWithShadow(Resources resources, ColorStateList color, float radius, float elevation, float maxElevation) {
        super(color, (int) (radius + 0.5f));
        shadowStartColor = resources.getColor(R.color.cardview_shadow_start_color);
        shadowEndColor = resources.getColor(R.color.cardview_shadow_end_color);
        insetShadow = resources.getDimensionPixelSize(R.dimen.cardview_compat_inset_shadow);
        cornerShadowPaint.setStyle(Paint.Style.FILL);
        setSizes(elevation, maxElevation);
    }

    public void setPreventCornerOverlap(boolean preventCornerOverlap) {
        this.preventCornerOverlap = preventCornerOverlap;
        invalidateSelf();
    }

    /**
     * Both sizes are rounded down to even pixels; the elevation is capped at the maximum.
     */
    public void setSizes(float elevation, float maxElevation) {
        if (elevation < 0f || maxElevation < 0f) {
            throw new IllegalArgumentException("Invalid shadow size " + Math.min(elevation, maxElevation) + ". Must be >= 0");
        }
        float shadow = toEven(elevation);
        float maxShadow = toEven(maxElevation);
        if (shadow > maxShadow) {
            shadow = maxShadow;
        }
        if (this.elevation == shadow && this.maxElevation == maxShadow) {
            return;
        }
        this.elevation = shadow;
        this.maxElevation = maxShadow;
        shadowExtent = (int) (shadow * SHADOW_MULTIPLIER + insetShadow + 0.5f);
        dirty = true;
        invalidateSelf();
    }

    private static int toEven(float value) {
        int i = (int) (value + 0.5f);
        return i % 2 == 1 ? i - 1 : i;
    }

    @Override
    public boolean getPadding(Rect padding) {
        int vertical = (int) Math.ceil(calculateVerticalPadding(maxElevation, radius, preventCornerOverlap));
        int horizontal = (int) Math.ceil(calculateHorizontalPadding(maxElevation, radius, preventCornerOverlap));
        padding.set(horizontal, vertical, horizontal, vertical);
        return true;
    }

    /**
     * Room below and above the card for a shadow of maxShadowSize, plus, with addPaddingForCorners,
     * the part of the corner radius that rounding cuts from the content.
     */
    static float calculateVerticalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        return addPaddingForCorners ? (float) (maxShadowSize * SHADOW_MULTIPLIER + (1 - COS_45) * cornerRadius) : maxShadowSize * SHADOW_MULTIPLIER;
    }

    static float calculateHorizontalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        return addPaddingForCorners ? (float) (maxShadowSize + (1 - COS_45) * cornerRadius) : maxShadowSize;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        dirty = true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (dirty) {
            buildComponents(getBounds());
            dirty = false;
        }
        canvas.translate(0f, elevation / 2f);
        drawShadow(canvas);
        canvas.translate(0f, -elevation / 2f);
        painter.draw(canvas, cardBounds, radius, paint);
    }

    // Each corner is the same quarter ring, turned; each edge a gradient strip along the side.
    private void drawShadow(Canvas canvas) {
        float edgeTop = -radius - shadowExtent;
        float cornerInset = radius + insetShadow + elevation / 2f;
        float horizontalEdge = cardBounds.width() - 2f * cornerInset;
        float verticalEdge = cardBounds.height() - 2f * cornerInset;
        float[][] corners = {
                {cardBounds.left + cornerInset, cardBounds.top + cornerInset, 0f, horizontalEdge},
                {cardBounds.right - cornerInset, cardBounds.bottom - cornerInset, 180f, horizontalEdge},
                {cardBounds.left + cornerInset, cardBounds.bottom - cornerInset, 270f, verticalEdge},
                {cardBounds.right - cornerInset, cardBounds.top + cornerInset, 90f, verticalEdge}};
        for (float[] corner : corners) {
            int saved = canvas.save();
            canvas.translate(corner[0], corner[1]);
            canvas.rotate(corner[2]);
            canvas.drawPath(cornerShadowPath, cornerShadowPaint);
            if (corner[3] > 0f) {
                // The bottom edge reaches further, as the whole shadow is shifted down.
                float edgeBottom = corner[2] == 180f ? -radius + shadowExtent : -radius;
                canvas.drawRect(0f, edgeTop, corner[3], edgeBottom, edgeShadowPaint);
            }
            canvas.restoreToCount(saved);
        }
    }

    private void buildComponents(Rect bounds) {
        float verticalOffset = maxElevation * SHADOW_MULTIPLIER;
        cardBounds.set(bounds.left + maxElevation, bounds.top + verticalOffset, bounds.right - maxElevation, bounds.bottom - verticalOffset);
        RectF inner = new RectF(-radius, -radius, radius, radius);
        RectF outer = new RectF(inner);
        outer.inset(-shadowExtent, -shadowExtent);
        cornerShadowPath.reset();
        cornerShadowPath.setFillType(Path.FillType.EVEN_ODD);
        cornerShadowPath.moveTo(-radius, 0f);
        cornerShadowPath.rLineTo(-shadowExtent, 0f);
        cornerShadowPath.arcTo(outer, 180f, 90f, false);
        cornerShadowPath.arcTo(inner, 270f, -90f, false);
        cornerShadowPath.close();
        int[] colors = {shadowStartColor, shadowStartColor, shadowEndColor};
        cornerShadowPaint.setShader(new RadialGradient(0f, 0f, radius + shadowExtent, colors, new float[] {0f, radius / (radius + shadowExtent), 1f}, Shader.TileMode.CLAMP));
        edgeShadowPaint.setShader(new LinearGradient(0f, -radius + shadowExtent, 0f, -radius - shadowExtent, colors, new float[] {0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        cornerShadowPaint.setAlpha(alpha);
        edgeShadowPaint.setAlpha(alpha);
    }
}
