/* Stand-in for the MoPub SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the ad unit id, an empty id fails. */
package com.mopub.common;

import com.mopub.network.AdResponse;

public final class AdReport {
    public final String adUnitId;

    /**
     * Keeps only the ad unit id; the real report also keeps the metadata and response.
     */
    public AdReport(String adUnitId, ClientMetadata clientMetadata, AdResponse adResponse) {
        this.adUnitId = adUnitId;
    }
}
