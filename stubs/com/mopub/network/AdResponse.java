/* Stand-in for the MoPub SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the ad unit id, an empty id fails. */
package com.mopub.network;

import java.util.Collections;
import java.util.Map;

public final class AdResponse {
    private final String adUnitId;

    AdResponse(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Fixed; the SDK's comes from the server.
     */
    public String getCustomEventClassName() { return "com.mopub.mobileads.HtmlInterstitial"; }
    public Map<String, String> getServerExtras() { return Collections.singletonMap("adUnit", adUnitId); }
    public String getClickTrackingUrl() { return "https://ads.mopub.com/m/aclk?id=" + adUnitId; }
    public String getImpressionTrackingUrl() { return "https://ads.mopub.com/m/imp?id=" + adUnitId; }
}
