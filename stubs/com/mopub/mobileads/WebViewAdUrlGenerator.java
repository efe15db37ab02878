/* Stand-in for the MoPub SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the ad unit id, an empty id fails. */
package com.mopub.mobileads;

import android.content.Context;

public final class WebViewAdUrlGenerator {
    private String adUnitId;

    public WebViewAdUrlGenerator(Context context, boolean storePictureSupported) {}

    public WebViewAdUrlGenerator withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    /**
     * Only the ad unit id goes in, unlike the SDK's URL with device parameters.
     */
    public String generateUrlString(String host) {
        return "https://" + host + "/m/ad?id=" + adUnitId;
    }
}
