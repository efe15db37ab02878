/* Stand-in for the Google Mobile Ads SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the unit id, an empty id fails. */
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
    final String headline;

    NativeAd(String unitId) {
        headline = "Ad " + unitId;
    }

    public CharSequence getHeadline() { return headline; }
    public CharSequence getBody() { return headline + " body"; }
    public CharSequence getCallToAction() { return "Open"; }
    public void destroy() {}

    public static class Image {
        private final Uri uri;

        Image(Uri uri) { this.uri = uri; }

        public Uri getUri() { return uri; }
    }
}
