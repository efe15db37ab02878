/*
 * An ImageView whose setNormalPadding applies the ls_app_icon_padding dimension, converted to
 * pixels, equally on all four sides.
 */
package com.zenralix.parallel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenralix.pslocker.R;

/**
 * An app icon in the running-apps strip, inset inside its border background.
 */
public class ParallelIconView extends ImageView {
    public ParallelIconView(Context context) {
        super(context);
    }

    public ParallelIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNormalPadding() {
        int padding = getResources().getDimensionPixelSize(R.dimen.ls_app_icon_padding);
        setPadding(padding, padding, padding, padding);
    }
}
