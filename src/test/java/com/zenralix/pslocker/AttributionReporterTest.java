package com.zenralix.pslocker;

import android.util.Pair;

import com.zenralix.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Event reporting from the started app to the analytics stand-in, through the event policy. */
@RunWith(RobolectricTestRunner.class)
public class AttributionReporterTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void eventReachesAnalyticsOnlyWhenThePolicyAllowsIt() throws Exception {
        NetworkLayerTest.serveEventPolicy("{\"status\":0,\"ttl\":1,\"policy\":{\"biEvents\":[\"x\"],\"serverEvents\":[]}}");
        AttributionReporter.trackEventPairs("x", Pair.create("k", "v"));
        assertTrue(AnalyticsClient.events.stream().anyMatch(e -> e.startsWith("x ") && e.contains("\"k\":\"v\"")));

        NetworkLayerTest.serveEventPolicy("{\"status\":0,\"ttl\":1,\"policy\":{\"biEvents\":[\"other\"],\"serverEvents\":[]}}");
        AnalyticsClient.events.clear();
        AttributionReporter.trackEventPairs("x", Pair.create("k", "v"));
        assertFalse(AnalyticsClient.events.stream().anyMatch(e -> e.startsWith("x ")));
    }
}
