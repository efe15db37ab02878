/* Stand-in for the Facebook Audience Network SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the placement id, an empty id fails. */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);
    void onInterstitialDismissed(Ad ad);
}
