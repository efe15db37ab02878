/* Stand-in for the Facebook Audience Network SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the placement id, an empty id fails. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);
    void onAdLoaded(Ad ad);
    void onAdClicked(Ad ad);
    void onLoggingImpression(Ad ad);
}
