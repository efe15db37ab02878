package com.zenralix.parallel.screenlock;

import android.app.WallpaperManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names a class the SDK 35 jar lacks, so
 * WallpaperManager can't load under it; this one gives a plain blue-grey wallpaper instead.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    @Implementation
    protected Drawable getDrawable() {
        // Opaque blue-grey ARGB colour: callers get a drawable where the stock shadow would fail
        // to load.
        return new ColorDrawable(0xFF37474F);
    }
}
