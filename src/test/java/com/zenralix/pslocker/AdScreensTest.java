/*
 * Tests three ad surfaces against StandInServer: InsetAdActivity showing a cached ad for page 1,
 * VirgoAutoView loading and replacing ads for page 1, and the timing of the
 * InterstitialAdTipsWindow overlay. The @Before step serves an event policy and an ad policy once,
 * guarded by the static served flag, and then restores the server's earlier ad policy string.
 * pumpUntil and autoViewShowing bridge loads that run on other threads and callbacks that arrive
 * on the main looper.
 */
package com.zenralix.pslocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltevel.ads.VirgoAutoView;
import com.taltevel.ads.internal.InsetAdActivity;
import com.taltevel.ads.internal.helper.InterstitialAdTipsWindow;
import com.zenralix.stubs.AdEndpoints;
import com.zenralix.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inset ad screen, the rotating ad view and the tip window, on the stand-in server's ads. */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    /**
     * Guards the one-time policy setup below; the server is still started on every call.
     */
    private static boolean served;

    @Before
    public void serveAPageOfFacebookAds() throws Exception {
        StandInServer.start();
        if (served) {
            return;
        }
        served = true;
        NetworkLayerTest.serveEventPolicy("{\"status\":0,\"ttl\":24,\"policy\":{\"biEvents\":[],\"serverEvents\":[]}}");
        String serverPolicy = AdEndpoints.adPolicy;
        // Page 1 gets one source with a wait of 8000 and an adRefreshInterval of 30, which the
        // auto-view test checks as 30 seconds.
        AdStackTest.servePolicy("{\"ttl\":12,\"policyId\":11,\"cacheTTL\":{\"3\":5},\"policy\":[{\"pageId\":1,\"enable\":true,"
                + "\"adRefreshInterval\":30,\"ads\":[{\"adSource\":3,\"placementId\":\"fb_page\",\"adWaitDelay\":8000}]}]}");
        // The manager keeps the page it just loaded, while AdEndpoints gets back the policy string
        // it held before.
        AdEndpoints.adPolicy = serverPolicy;
    }

    /** Runs the main looper until the condition holds: loads wait on other threads. */
    private static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 2000 rounds of 10 ms, about 20 seconds of real time; after that the assertion
        // fails the test if the condition still does not hold.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean pageCached(int pageId) {
        return !AdCache.getInstance().getAdsByPage(pageId).isEmpty();
    }

    @Test
    public void insetScreenShowsACachedAdAndClosesOnItsButton() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InsetAdActivity.class).putExtra("PAGEID", 1);
        // Emptying page 1's cache first makes the first launch take the no-ad path.
        for (AdItem cached : AdCache.getInstance().getAdsByPage(1)) {
            AdCache.getInstance().remove(cached);
        }
        // Nothing cached: the screen closes and a load fills the page's cache.
        assertTrue(Robolectric.buildActivity(InsetAdActivity.class, start).setup().get().isFinishing());
        pumpUntil(() -> pageCached(1));
        AdItem ad = AdCache.getInstance().getAdsByPage(1).get(0);

        List<String> events = new ArrayList<>();
        // The screen reads its listener from MemoryCache under the key listener; the test expects
        // that entry to be gone once the screen is destroyed.
        MemoryCache.InstanceHolder.INSTANCE.putCached("listener", new FullScreenAdListener() {
            @Override public void onAdLoaded() {}
            @Override public void onAdFailedToLoad(String error) {}
            @Override public void onAdShown() { events.add("shown"); }
            @Override public void onAdClicked() {}
            @Override public void onAdClosed() { events.add("closed"); }
            @Override public void onRewarded(Bundle reward) {}
        });
        ActivityController<InsetAdActivity> screen = Robolectric.buildActivity(InsetAdActivity.class, start).setup();
        Activity activity = screen.get();
        assertEquals(ad.headline, ((TextView) activity.findViewById(R.id.middle_ad_name)).getText().toString());
        assertEquals(ad.callToAction, ((TextView) activity.findViewById(R.id.middle_ad_action)).getText().toString());
        // Shown is reported during setup, before any click.
        assertEquals(Arrays.asList("shown"), events);

        activity.findViewById(R.id.btn_delete).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("shown", "closed"), events);
        screen.destroy();
        assertNull(MemoryCache.InstanceHolder.INSTANCE.getCached("listener"));
    }

    /** Puts an auto view for page 1, its card holding the title, in the activity and waits for its first ad. */
    private static VirgoAutoView autoViewShowing(Activity activity, TextView title, List<AdItem> loaded) throws InterruptedException {
        VirgoAutoView view = new VirgoAutoView(activity);
        // The title sits inside the card so both can be handed to the view; the test then watches
        // the title for the ad's headline.
        FrameLayout card = new FrameLayout(activity);
        card.addView(title);
        view.withContainerView(card).withTitleView(title);
        activity.setContentView(view);
        view.loadAd(1, new AdLoadListener() {
            @Override public void onError(AdLoadError error) {}
            @Override public void onAdLoaded(List<AdItem> ads) { loaded.addAll(ads); }
        });
        pumpUntil(() -> !loaded.isEmpty() && title.getText().length() > 0);
        return view;
    }

    @Test
    public void autoViewShowsAnAdThenTheNextAfterThePagesInterval() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView title = new TextView(activity);
        List<AdItem> first = new ArrayList<>();
        autoViewShowing(activity, title, first);
        AdItem shown = first.get(0);
        assertEquals(shown.headline, title.getText().toString());
        assertNotNull(shown.nativeAdListener);

        // The shown ad's impression loads the next one, which shows once the interval is over.
        title.setText("");
        long start = SystemClock.uptimeMillis();
        // Each round advances the looper clock 200 ms, for at most 500 rounds or 100 simulated
        // seconds, until the shown ad's nativeAdListener is cleared, which marks it as replaced.
        for (int i = 0; i < 500 && shown.nativeAdListener != null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
        assertNull(shown.nativeAdListener);
        // Uptime since the clear must reach the page's 30-second adRefreshInterval, so the next ad
        // cannot have appeared any earlier.
        assertTrue(SystemClock.uptimeMillis() - start >= 30000);
        assertTrue(title.getText().length() > 0);
    }

    /** destroy() and the detach after it release the shown ad once, so its destroy runs once. */
    @Test
    public void autoViewReleasesItsAdOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AdItem> shown = new ArrayList<>();
        VirgoAutoView view = autoViewShowing(activity, new TextView(activity), shown);
        int[] destroyed = new int[1];
        // The counter replaces the ad's destroyListener; each call to bindAd counts one release.
        shown.get(0).destroyListener = new AdViewBinder() {
            @Override public void bindView(com.taltevel.ads.formats.VNativeAdView adView, AdItem ad) {}
            @Override public void bindAd(AdItem ad) { destroyed[0]++; }
        };
        view.destroy();
        // Replacing the content view detaches the auto view after destroy, and the count must stay
        // at 1 across both calls.
        activity.setContentView(new FrameLayout(activity));
        assertEquals(1, destroyed[0]);
    }

    @Test
    public void tipShowsItsTextAndHidesAfterItsTimeOrOnHome() {
        InterstitialAdTipsWindow tip = InterstitialAdTipsWindow.getInstance();
        tip.show("Ad in 3 s", 3000);
        shadowOf(getMainLooper()).idle();
        // The looper is idled once so the show takes effect before the window is checked.
        assertTrue(tip.getAddRootView().isAttachedToWindow());
        assertEquals("Ad in 3 s", ((TextView) tip.getAddRootView().findViewById(R.id.app_exit_interstitial_ad_tips)).getText().toString());
        // 3600 ms covers the 3000 ms display time plus the hide that follows it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertFalse(tip.isShowing());
        assertFalse(tip.getAddRootView().isAttachedToWindow());

        // Shown again while its hide animation still runs: the window stays up.
        tip.show("Ad in 3 s", 3000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // hide starts the hide animation; the immediate show for 2000 ms must keep the window
        // attached rather than let that animation remove it.
        tip.hide();
        tip.show("Ad in 2 s", 2000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(tip.isShowing());
        assertTrue(tip.getAddRootView().isAttachedToWindow());
        tip.hide();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));

        InterstitialAdTipsWindow other = InterstitialAdTipsWindow.getInstance();
        other.show(60000);
        // A close-system-dialogs broadcast with reason homekey must hide the tip long before its
        // 60-second time runs out.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(other.isShowing());
    }
}
