/*
 * Runs install attribution end to end. An ad policy is served and loaded, PageAdLoader fetches one
 * ad for page 1, and clicking the bound ad stores an install record keyed by package name. A
 * PACKAGE_ADDED broadcast to AdInstallReceiver then turns that record into one adRecords server
 * event and deletes it. Before each test the event policy allows BI event event_package_added and
 * server types 3, 51 and 54, and both event lists are cleared. After each test the server's first
 * ad policy is put back.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import com.taltevel.ads.formats.VNativeAdView;

import com.taltevel.ads.internal.track.business.AdInstallReceiver;
import com.taltevel.ads.internal.track.business.AdRecord;
import com.zenralix.stubs.AdEndpoints;
import com.zenralix.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Install attribution and the ad business records, from the started app to the event stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class InstallAttributionTest {
    /**
     * The server's ad policy as first seen; it is static and set only while null, so it survives
     * across tests and restorePolicy can undo load's overrides.
     */
    private static String serverPolicy;

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        if (serverPolicy == null) {
            serverPolicy = AdEndpoints.adPolicy;
        }
        // 51 and 54 are the eventType values the fbRecords assertions expect; a type missing here
        // would be dropped by the gate.
        NetworkLayerTest.serveEventPolicy("{\"status\":0,\"ttl\":1,\"policy\":{\"biEvents\":[\"event_package_added\"],"
                + "\"serverEvents\":[\"3\",\"51\",\"54\"]}}");
        ServerEventReporter.events.clear();
        AnalyticsClient.events.clear();
    }

    /** Gives the other tests the server's own ad policy back. */
    @After
    public void restorePolicy() {
        AdEndpoints.adPolicy = serverPolicy;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Loads page 1 with one source through PageAdLoader, as the lock screen does. */
    private static Object load(int source, String placementId) throws Exception {
        // One enabled page with one ad source; the cacheTTL entries for sources 3 and 7 are what
        // the two-minute idle in the cache-expiry test relies on.
        AdEndpoints.adPolicy = "{\"ttl\":12,\"policyId\":9,\"cacheTTL\":{\"3\":1,\"7\":1},\"policy\":[{\"pageId\":1,\"enable\":true,"
                + "\"ads\":[{\"adSource\":" + source + ",\"placementId\":\"" + placementId + "\",\"adWaitDelay\":8000}]}]}";
        // loadPolicy goes through offMain, which keeps the main looper delivering network answers
        // while it waits.
        NetworkLayerTest.offMain(() -> {
            AdPolicyManager.getInstance(app()).loadPolicy();
            return null;
        });
        List<Object> result = new ArrayList<>();
        PageAdLoader loader = new PageAdLoader.AdLoaderBuilder(app(), 1).setAdSize(300, 150).setListener(new AdLoadListener() {
            @Override public void onError(AdLoadError error) { result.add(error); }
            @Override public void onAdLoaded(List<AdItem> ads) { result.add(ads.get(0)); }
        }).setAdCount(1).adLoader;
        loader.loadAsync();
        // Up to 2500 rounds of idling the looper 10 ms and sleeping 10 ms, about 25 s of real time
        // at most, until a listener adds either an AdItem or an AdLoadError.
        for (int i = 0; i < 2500 && result.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // If nothing arrived, get(0) on the empty list throws IndexOutOfBoundsException and the
        // test fails.
        return result.get(0);
    }

    /** The system's PACKAGE_ADDED, sent to the manifest's receiver (Robolectric drops its data scheme). */
    private static void install(String pkg) {
        // setClass makes the broadcast explicit, so it reaches AdInstallReceiver without matching
        // the package data scheme.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)).setClass(app(), AdInstallReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches the name followed by a space, so "adRecords" does not also match a longer name that
     * starts with it.
     */
    private static List<String> eventsNamed(List<String> events, String name) {
        List<String> named = new ArrayList<>();
        for (String event : events) {
            if (event.startsWith(name + " ")) named.add(event);
        }
        return named;
    }

    @Test
    public void clickedOfferIsReportedOnceOnItsInstall() throws Exception {
        AdItem offer = (AdItem) load(7, "offer_attr");
        FrameLayout container = new FrameLayout(app());
        // Binding the offer to a view and clicking its container stores the click record; it is
        // written asynchronously, so the loop below waits up to 500 rounds for it.
        new VNativeAdView(app()).withContainerView(container).setNativeAd(offer);
        container.performClick();
        for (int i = 0; i < 500 && AdInstallCache.loadInstallRecord("com.standin.notes") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("http://config.example/v1/ad/click?id=com.standin.notes",
                AdInstallCache.loadInstallRecord("com.standin.notes").getString("clickUrl"));
        install("com.standin.notes");
        List<String> records = eventsNamed(ServerEventReporter.events, "adRecords");
        // Exactly one record for one install, after which the stored record is gone.
        assertEquals(1, records.size());
        assertTrue(records.get(0), records.get(0).contains("pageId=1") && records.get(0).contains("adSource=7")
                && records.get(0).contains("pkgName=com.standin.notes"));
        assertNull(AdInstallCache.loadInstallRecord("com.standin.notes"));
        assertEquals(1, eventsNamed(AnalyticsClient.events, "event_package_added").size());
    }

    @Test
    public void installWithoutARecordSendsOnlyThePackageEvent() throws Exception {
        // No click came first, so no install record exists for this package.
        install("com.other.app");
        assertTrue(eventsNamed(ServerEventReporter.events, "adRecords").isEmpty());
        List<String> added = eventsNamed(AnalyticsClient.events, "event_package_added");
        assertEquals(1, added.size());
        assertTrue(added.get(0).contains("com.other.app"));
    }

    @Test
    public void loadErrorAndCacheExpiryEachProduceTheirRecord() throws Exception {
        // An empty placement id makes the load fail; that failure gives the eventType 51 record.
        assertTrue(load(3, "") instanceof AdLoadError);
        load(3, "fb_attr");
        // Advances the clock two minutes so the ad cached by the second load has expired when the
        // third runs, which gives the eventType 54 record with its placement id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        load(3, "fb_attr");
        List<String> records = eventsNamed(ServerEventReporter.events, "fbRecords");
        assertEquals(2, records.size());
        assertTrue(records.get(0).contains("eventType=51"));
        assertTrue(records.get(1).contains("eventType=54") && records.get(1).contains("fbPlacementId=fb_attr"));
    }

    @Test
    public void recordMapHoldsTheSetFieldsByName() {
        AdRecord.AdRecordBuilder builder = new AdRecord.AdRecordBuilder();
        builder.pageId = "1";
        builder.eventType = "3";
        builder.pkgName = "com.standin.notes";
        // Only the fields set on the builder appear, plus eventTime, which is present although the
        // builder never sets it; clickUrl was not set, so it is absent.
        Map<String, String> map = builder.build().toHashMap();
        assertEquals("1", map.get("pageId"));
        assertEquals("3", map.get("eventType"));
        assertEquals("com.standin.notes", map.get("pkgName"));
        assertFalse(map.containsKey("clickUrl"));
        assertTrue(map.containsKey("eventTime"));
    }
}
