/* Stand-in for the Google Mobile Ads SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the unit id, an empty id fails. */
package com.google.android.gms.ads.formats;

import android.net.Uri;

public class NativeAppInstallAd extends NativeAd {
    public NativeAppInstallAd(String unitId) {
        super(unitId);
    }

    public NativeAd.Image getIcon() { return new NativeAd.Image(Uri.parse("https://ads.example/" + headline.length() + "/icon.png")); }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
