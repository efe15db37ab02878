/*
 * Wraps a MoPub custom event interstitial as a full-screen delegate. MoPubInterstitialLoader fills
 * both fields after the ad server answers. Both refresh and close call the event's onInvalidate
 * through reflection.
 */
package com.zenralix.pslocker;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.network.AdResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class CustomEventInterstitialAd extends FullScreenAdDelegate implements Refreshable  {
    AdResponse adResponse;
    CustomEventInterstitial customEventInterstitial;
    @Override
    public void refresh() {
        invalidateAd();
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        invalidateAd();
    }

    private void invalidateAd() {
        try {
            // Reflection failures are only printed and never reach the caller.
            Method method = ReflectionUtils.findMethod(customEventInterstitial, "onInvalidate");
            method.setAccessible(true);
            method.invoke(customEventInterstitial);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
