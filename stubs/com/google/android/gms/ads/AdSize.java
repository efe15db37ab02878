/* Stand-in for the Google Mobile Ads SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the unit id, an empty id fails. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
