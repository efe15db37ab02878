/*
 * Loads interstitial and rewarded ads from three networks through their NativeLoader adapters,
 * shows them, and checks the callbacks their wrappers forward to a FullScreenAdListener. The load
 * helper passes the unit or placement id to the adapter in an extras Bundle. Its success callback
 * receives an AdItem and sets the recorder as the delegate of the wrapped ad straight away, so no
 * later callback is missed. Each callback appends a fixed word to events, so every test compares
 * the exact order. The last test checks AdItem's daily cap and interval for one page and source.
 */
package com.zenralix.pslocker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;
import com.mopub.mobileads.MoPubRewardedVideos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Interstitial and rewarded sources load into their wrappers, which report to a FullScreenAdListener. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdsTest {
    /**
     * Callback words in arrival order; cleared between the two ads of a test.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set by the load callback; load returns its adObject.
     */
    private AdItem ad;

    private final FullScreenAdListener recorder = new FullScreenAdListener() {
        @Override public void onAdLoaded() { events.add("loaded"); }
        @Override public void onAdFailedToLoad(String error) { events.add("failed"); }
        @Override public void onAdShown() { events.add("shown"); }
        @Override public void onAdClicked() { events.add("clicked"); }
        @Override public void onAdClosed() { events.add("closed"); }
        @Override public void onRewarded(Bundle reward) { events.add("rewarded"); }
    };

    /** Loads as the waterfall does; the receiver of the ad hands it the recorder at once. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> T load(NativeLoader adapter, Context context, String key, String id) {
        Bundle extras = new Bundle();
        extras.putString(key, id);
        // loadAd needs both listeners; only the load outcome matters here, so the interaction
        // callbacks do nothing.
        adapter.loadAd(context, extras, new NativeLoader.LoadListener() {
            @Override public void onLoadSucceeded(Bundle b, Object loaded) {
                ad = (AdItem) loaded;
                ((FullScreenAdDelegate) ad.adObject).delegate = recorder;
            }
            // A failure appends "load failed", which matches none of the expected lists, so the
            // test fails.
            @Override public void onLoadFailed(Bundle b, AdLoadError error) { events.add("load failed"); }
        }, new NativeLoader.InteractionListener() {
            @Override public void onAdOpened(Object a) {}
            @Override public void onAdClosed(Object a) {}
        });
        // Runs the callbacks the adapter posted to the main looper, so ad is set before its
        // adObject is read.
        shadowOf(getMainLooper()).idle();
        // Unchecked cast: the type the caller assigns the result to picks the wrapper class, e.g.
        // AdMobInterstitialAd.
        return (T) ad.adObject;
    }

    private void assertEvents(String... expected) {
        // Idles first, so callbacks posted by show() are counted before the comparison.
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(expected), events);
    }

    @Test
    public void admobInterstitialAndRewarded() {
        Context app = RuntimeEnvironment.getApplication();
        AdMobInterstitialAd interstitial = load(new AdmobInterstitialAdapter(app, "app"), app, AdMobInitializer.unitKeyName, "unit-11");
        interstitial.interstitialAd.show();
        assertEvents("loaded", "shown", "closed");

        events.clear();
        load(new AdmobRewardAdapter(app, "app"), app, AdMobInitializer.unitKeyName, "unit-15");
        // The rewarded ad is shown through the SDK's per-context instance, not through the
        // returned wrapper.
        MobileAds.getRewardedVideoAdInstance(app).show();
        assertEvents("loaded", "shown", "rewarded", "closed");
    }

    @Test
    public void facebookInterstitialAndRewarded() {
        Context app = RuntimeEnvironment.getApplication();
        FacebookInterstitialAd interstitial = load(new FbInterstitialAdapter(), app, FbInterstitialAdapter.interstitialPlacementKey, "fb-25");
        interstitial.interstitialAd.show();
        assertEvents("loaded", "shown", "closed");

        events.clear();
        FacebookRewardedVideoAd rewarded = load(new FbRewardAdapter(), app, "fb_placement_id", "fb-26");
        rewarded.rewardedVideoAd.show();
        assertEvents("loaded", "shown", "rewarded", "closed");
    }

    @Test
    public void mopubInterstitialAndRewarded() throws Exception {
        // MoPub loads get an Activity built by Robolectric rather than the application context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomEventInterstitialAd interstitial = load(new MoPubInterstitialLoader(), activity, "mopub_ad_unit", "mp-17");
        // showInterstitial is called by reflection on the custom event object.
        ReflectionUtils.findMethod(interstitial.customEventInterstitial, "showInterstitial").invoke(interstitial.customEventInterstitial);
        assertEvents("loaded", "shown", "closed");

        events.clear();
        load(new MoPubRewardedVideoLoader(), activity, "mopub_ad_unit", "mp-28");
        // Shown by the same unit id, "mp-28", that it was loaded with.
        MoPubRewardedVideos.showRewardedVideo("mp-28");
        assertEvents("loaded", "shown", "rewarded", "closed");
    }

    @Test
    public void rewardsStopAtTheSourcesDailyMaxAndInterval() {
        // dailyMax 2 for source 15 on page 41: the first recordDailyShow takes the count to 1 and
        // the cap still passes; the second takes it to 2 and underDailyCap turns false.
        PlacementPolicy.AdSource source = new PlacementPolicy.AdSource();
        source.sourceType = 15;
        source.dailyMax = 2;
        AdItem.Builder builder = new AdItem.Builder().setSource(15).setPageId(41);
        assertTrue(AdItem.underDailyCap(41, source));
        builder.ad.recordDailyShow();
        assertTrue(AdItem.underDailyCap(41, source));
        builder.ad.recordDailyShow();
        assertFalse(AdItem.underDailyCap(41, source));

        // With dailyMax 0 and a 60 s interval, source 15 is refused right after its two shows;
        // sourceType 26, with no shows recorded here, passes under the same settings.
        source.dailyMax = 0;
        source.intervalSeconds = 60;
        assertFalse(AdItem.underDailyCap(41, source));
        source.sourceType = 26;
        assertTrue(AdItem.underDailyCap(41, source));
    }
}
