/*
 * Replaces the painter with a single drawRoundRect call on API 17 and up. It overwrites the same
 * static painter the base class sets, and inherits every per-card method unchanged.
 */
package com.zenralix.pslocker;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public final class RoundRectDelegateApi17 extends RoundRectDelegate {
    @Override
    public final void installPainter() {
        RoundRectDrawableWithShadow.painter = new RoundRectDrawableWithShadow.RoundRectDrawer() {
            @Override
            public final void draw(Canvas canvas, RectF bounds, float vectorRadius, Paint paint) {
                canvas.drawRoundRect(bounds, vectorRadius, vectorRadius, paint);
            }
        };
    }
}
