/* Stand-in for the MoPub SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the ad unit id, an empty id fails. */
package com.mopub.mobileads.factories;

import com.mopub.mobileads.CustomEventInterstitial;

public final class CustomEventInterstitialFactory {
    public static CustomEventInterstitial create(String className) throws Exception {
        return (CustomEventInterstitial) Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
