/*
 * Tracks event "x" through AttributionReporter.trackEventPairs and checks what lands in
 * AnalyticsClient.events, where each entry is the event name, a space, then a JSON body. First an
 * event policy whose biEvents list holds "x" is served, and both tracked events must arrive
 * carrying their own local time. Then a policy listing only "other" is served, and "x" must not
 * arrive. The list is cleared after each policy change so earlier entries are not counted.
 */
package com.zenralix.pslocker;

import android.util.Pair;

import com.zenralix.stubs.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Event reporting from the started app to the analytics stand-in, through the event policy. */
@RunWith(RobolectricTestRunner.class)
public class AttributionReporterTest {

    @Before
    public void startServer() throws Exception {
        // Started before each test so the policy refreshes and event calls below have a server to
        // answer them.
        StandInServer.start();
    }

    @Test
    public void eventReachesAnalyticsWithItsOwnLocalTimeOnlyWhenThePolicyAllowsIt() throws Exception {
        NetworkLayerTest.serveEventPolicy("{\"status\":0,\"ttl\":1,\"policy\":{\"biEvents\":[\"x\"],\"serverEvents\":[]}}");
        AnalyticsClient.events.clear();
        TimeZone zone = TimeZone.getDefault();
        try {
            // Each event carries the local time it was tracked at: ten hours apart here, with no wait.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
            AttributionReporter.trackEventPairs("x", Pair.create("k", "v"));
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
            AttributionReporter.trackEventPairs("x", Pair.create("k", "v"));
        } finally {
            // Restoring the saved default in finally keeps the shifted zone out of later tests,
            // even if tracking throws.
            TimeZone.setDefault(zone);
        }
        assertTrue(AnalyticsClient.events.stream().allMatch(e -> e.startsWith("x ") && e.contains("\"k\":\"v\"")));
        // Holds because the two events were tracked under zones ten hours apart; under one zone
        // and no wait the two stamps could match.
        assertNotEquals(localTime(AnalyticsClient.events.get(0)), localTime(AnalyticsClient.events.get(1)));

        NetworkLayerTest.serveEventPolicy("{\"status\":0,\"ttl\":1,\"policy\":{\"biEvents\":[\"other\"],\"serverEvents\":[]}}");
        AnalyticsClient.events.clear();
        AttributionReporter.trackEventPairs("x", Pair.create("k", "v"));
        assertFalse(AnalyticsClient.events.stream().anyMatch(e -> e.startsWith("x ")));
    }

    private static String localTime(String event) throws Exception {
        // Skips the name up to the first space and parses the rest as JSON, so an entry like x
        // {"localTime":"…"} yields its localTime string.
        return new JSONObject(event.substring(event.indexOf(' ') + 1)).getString("localTime");
    }
}
