/*
 * Tests the ad stack from policy download to a bound ad card. servePolicy sets the policy the
 * server will answer and reloads until AdPolicyManager's static policy changes; page and ad build
 * the JSON for page 1; load drives PageAdLoader and waits for its first callback. The manager's
 * policy, the ad cache, the request queue's cache and the AdEndpoints flags are statics shared
 * across tests, so each test resets what it changes, some in finally blocks.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltevel.ads.formats.VNativeAdView;
import com.zenralix.stubs.AdEndpoints;
import com.zenralix.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad stack from policy to ad card, against the stand-in server and the ad SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdStackTest {
    /**
     * Guards the one-time events policy; the server start and the cache clear below still run
     * before every test.
     */
    private static boolean started;

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        if (!started) {
            started = true;
            // A steady events policy, so ad events do not refetch it while ads load.
            NetworkLayerTest.serveEventPolicy("{\"status\":0,\"ttl\":24,\"policy\":{\"biEvents\":[],\"serverEvents\":[]}}");
        }
        // A directory another test cached (one it had refused) must not stand for the server's.
        if (ApiHolder.requestQueue != null) {
            ApiHolder.requestQueue.getCache().clear();
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Has the server answer this policy and waits until the manager holds it. */
    static void servePolicy(String json) throws Exception {
        AdEndpoints.adPolicy = json;
        AdConfig before = AdPolicyManager.policy;
        // Up to three attempts, stopping once the reference changes; if no loaded policy replaces
        // it, the old one stays after the third try.
        for (int i = 0; i < 3 && AdPolicyManager.policy == before; i++) {
            NetworkLayerTest.offMain(() -> {
                AdPolicyManager.getInstance(app()).loadPolicy();
                return null;
            });
        }
    }

    /** A policy whose page 1 has these sources; cacheTTL one minute. */
    private static String page(boolean enable, String... ads) {
        // Each listed source gets a cacheTTL of 1, which the cache test treats as one minute by
        // advancing the clock two minutes.
        return "{\"ttl\":12,\"policyId\":9,\"cacheTTL\":{\"3\":1,\"4\":1,\"7\":1,\"16\":1,\"23\":1},\"policy\":[{\"pageId\":1,\"enable\":"
                + enable + ",\"ads\":[" + String.join(",", ads) + "]}]}";
    }

    private static String ad(int source, String placementId, long waitMillis) {
        return "{\"adSource\":" + source + ",\"placementId\":\"" + placementId + "\",\"adWaitDelay\":" + waitMillis + "}";
    }

    /** Loads page 1 through PageAdLoader as the lock screen does; answers the ads, or the error. */
    private static Object load(AdClickListener clicks) throws Exception {
        List<Object> result = new ArrayList<>();
        PageAdLoader loader = new PageAdLoader.AdLoaderBuilder(app(), 1).setAdSize(300, 150).setNativeListener(clicks)
                .setListener(new AdLoadListener() {
                    @Override public void onError(AdLoadError error) { result.add(error); }
                    @Override public void onAdLoaded(List<AdItem> ads) { result.add(ads); }
                }).setAdCount(1).adLoader;
        // canShow must hold first, so a disabled page fails here before any load.
        assertTrue(loader.canShow());
        loader.loadAsync();
        // Up to 2500 rounds, each advancing the looper 10 ms and sleeping 10 ms of real time so
        // that both posted work and off-thread loads can progress; result.get(0) throws if nothing
        // arrived.
        for (int i = 0; i < 2500 && result.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return result.get(0);
    }

    @SuppressWarnings("unchecked")
    private static AdItem loadAd() throws Exception {
        return ((List<AdItem>) load(null)).get(0);
    }

    @Test
    public void policyComesFromTheServerFallsBackToTheStoredOneAndCanDisableAPage() throws Exception {
        servePolicy(page(true, ad(3, "fb_p", 4000)));
        AdPolicyManager manager = AdPolicyManager.getInstance(app());
        assertEquals(9, manager.getPolicyId());
        assertEquals(4000, manager.getPage(1).adSources.get(0).timeoutMs);
        assertEquals(1, manager.getCacheTtl(3));
        // A body holding only policyId leaves the manager on policy 9: after the in-memory policy
        // is cleared, the stored copy still gives 9, and once clearPolicy empties the store the id
        // falls back to 0.
        servePolicy("{\"policyId\":10}");
        AdPolicyManager.policy = null;
        assertEquals(9, manager.getPolicyId());
        manager.cache.clearPolicy();
        AdPolicyManager.policy = null;
        assertEquals(0, manager.getPolicyId());
        servePolicy(page(false, ad(3, "fb_p", 4000)));
        // With enable false, the page's loader refuses to show.
        assertFalse(new PageAdLoader.AdLoaderBuilder(app(), 1).adLoader.canShow());
    }

    @Test
    public void eachNetworkFamilyFillsThePage() throws Exception {
        int[] sources = {4, 3, 16, 7};
        // Expected headline for each source in turn; the ad for source 16 is expected to have
        // none.
        String[] headlines = {"Ad am_p", "Ad fb_q", null, "Notes Plus"};
        for (int i = 0; i < sources.length; i++) {
            String id = new String[] {"am_p", "fb_q", "mp_p", "offer_p"}[i];
            servePolicy(page(true, ad(sources[i], id, 8000)));
            AdItem ad = loadAd();
            assertEquals(sources[i], ad.source);
            assertEquals(headlines[i], ad.headline);
            assertEquals(id, ad.placementId);
        }
    }

    @Test
    public void rtbAdIsBoundIntoTheCardAndItsBeaconsReachTheServer() throws Exception {
        servePolicy(page(true, ad(23, "lock_rtb", 15000), ad(3, "lock_fb", 15000)));
        List<String> events = new ArrayList<>();
        AdItem ad = ((List<AdItem>) load(new AdClickListener() {
            @Override public void onVNativeAdImpression(AdItem a) { events.add("impression"); }
            @Override public void onVNativeAdClick(AdItem a) { events.add("click"); }
        })).get(0);
        assertEquals(23, ad.source);
        FrameLayout container = new FrameLayout(app());
        TextView title = new TextView(app());
        container.addView(title);
        VNativeAdView card = new VNativeAdView(app());
        card.withContainerView(container).withTitleView(title).setNativeAd(ad);
        // setNativeAd and the container click together must yield exactly one impression and then
        // one click.
        container.performClick();
        assertEquals("Photo Vault", title.getText().toString());
        assertEquals(List.of("impression", "click"), events);
        // Beacons arrive in the background; the loop waits for at least three hits, at most about
        // 5 seconds, before checking the two expected query strings.
        for (int i = 0; i < 500 && AdEndpoints.beaconHits.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(AdEndpoints.beaconHits.containsKey("e=imp2&id=vault"));
        assertTrue(AdEndpoints.beaconHits.containsKey("e=click&id=vault"));
    }

    @Test
    public void cachedAdIsReusedUntilItsTimeToLiveRunsOut() throws Exception {
        servePolicy(page(true, ad(3, "fb_cache", 8000)));
        AdItem first = loadAd();
        assertSame(first, loadAd());
        // Two minutes of looper time passes the one-minute cacheTTL, so the third load must fetch
        // a new ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNotSame(first, loadAd());
    }

    @Test
    public void aSourcePastItsWaitIsPassedOverForTheNextThatFills() throws Exception {
        servePolicy(page(true, ad(23, "rtb_slow", 500), ad(3, "fb_next", 8000)));
        // With answers delayed 3000 ms, past the first source's 500 ms wait, the loader is
        // expected to move on and return the second source's ad.
        AdEndpoints.offerDelayMillis = 3000;
        try {
            assertEquals(3, loadAd().source);
        } finally {
            AdEndpoints.offerDelayMillis = 0;
        }
    }

    @Test
    public void offerClickResolvesThroughItsRedirectsToTheStore() throws Exception {
        List<String> result = new ArrayList<>();
        // The callback's five arguments are joined into one string; the expected value shows the
        // redirects end at a market link for the package, with direct false.
        new ResolveRequest("http://config.example/v1/ad/click?id=com.standin.notes", 0,
                (request, store, uri, pkg, direct) -> result.add(store + " " + uri + " " + pkg + " " + direct)).start();
        for (int i = 0; i < 500 && result.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(List.of("true market://details?id=com.standin.notes com.standin.notes false"), result);
    }
}
