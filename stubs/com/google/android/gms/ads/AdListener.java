/* Stand-in for the Google Mobile Ads SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the unit id, an empty id fails. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdLeftApplication() {}
    public void onAdOpened() {}
    public void onAdLoaded() {}
}
