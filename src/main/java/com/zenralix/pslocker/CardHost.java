/*
 * Contract a card view fulfils so a delegate can read its view, background and padding flags, and
 * set its background, minimum size and padding.
 */
package com.zenralix.pslocker;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public interface CardHost {
    View getCardView();

    Drawable getCardBackground();

    void setCardBackground(Drawable drawable);

    boolean getUseCompatPadding();

    boolean getPreventCornerOverlap();

    void setMinWidthHeight(int width, int height);

    void setPadding(int left, int top, int right, int bottom);
}
