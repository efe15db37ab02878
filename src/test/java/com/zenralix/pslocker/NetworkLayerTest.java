/*
 * Tests the network layer against the test server: CloudUrlPicker resolving an endpoint from a
 * signed directory, PayloadCodec's encrypt and decrypt round trip, and AdEventPolicyManager's gate
 * over BI and server events. It also holds two helpers that other tests in the package call.
 * offMain runs blocking work on a worker thread while the main looper delivers answers.
 * serveEventPolicy sets the policy the server answers and refreshes until the manager holds its
 * lists. The server handle is static and replaced before each test, so a test can swap its signing
 * key or policy.
 */
package com.zenralix.pslocker;

import android.os.Looper;

import com.zenralix.stubs.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The API directory, the payload codec and the event gate, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    private static StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    /** Runs the call off the main thread while the main looper delivers Volley's answers. */
    static <T> T offMain(Callable<T> call) throws Exception {
        // Volley posts answers to the main looper, which Robolectric runs only when idled, so the
        // call runs on its own thread while this thread idles the looper.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // Stops idling after 30 s; task.get then waits for the call to end and rethrows any
        // failure wrapped in ExecutionException.
        long deadline = System.currentTimeMillis() + 30000;
        while (!task.isDone() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task.get();
    }

    /** Has the server answer the given events policy and waits until the gate holds its lists. */
    public static void serveEventPolicy(String json) throws Exception {
        StandInServer.start().eventPolicy = json;
        JSONObject lists = new JSONObject(json).getJSONObject("policy");
        // Both lists as JSONArray text joined together, e.g. ["x"][] for biEvents ["x"] and empty
        // serverEvents; the manager's lists are rendered the same way for comparison.
        final String expected = lists.getJSONArray("biEvents") + "" + lists.getJSONArray("serverEvents");
        final AdEventPolicyManager manager = AdEventPolicyManager.getInstance(RuntimeEnvironment.getApplication());
        offMain(() -> {
            long deadline = System.currentTimeMillis() + 30000;
            // Refreshes every 10 ms until the manager holds exactly these lists, or 30 s pass.
            while (System.currentTimeMillis() < deadline && (manager.policy == null || manager.policy.policyEvents == null
                    || !expected.equals(new JSONArray(manager.policy.policyEvents.biEvents) + "" + new JSONArray(manager.policy.policyEvents.serverEvents)))) {
                manager.refreshPolicy();
                Thread.sleep(10);
            }
            return null;
        });
    }

    @Test
    public void directoryUrlIsPickedAfterItsSignatureChecks() throws Exception {
        // The directory entry for eventPolicy must resolve to the server's /v1/events/policy URL.
        assertEquals(StandInServer.url("/v1/events/policy"), offMain(() -> CloudUrlPicker.pickUrl("eventPolicy")));
    }

    @Test
    public void directorySignedWithAnotherKeyIsRefused() throws Exception {
        PrivateKey own = server.signingKey;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // A fresh 2048-bit RSA key, so the server now signs its directory with a different key
        // than before.
        server.signingKey = generator.generateKeyPair().getPrivate();
        try {
            // The first call may still be answered from Volley's cache; clearing the cache makes
            // the next call go to the server, which the growth of served proves.
            offMain(() -> CloudUrlPicker.pickUrl("eventPolicy"));
            ApiHolder.requestQueue.getCache().clear();
            int served = server.served.size();
            // A directory whose signature fails yields an empty string instead of a URL.
            assertEquals("", offMain(() -> CloudUrlPicker.pickUrl("eventPolicy")));
            assertTrue(server.served.size() > served);
        } finally {
            // Restored in finally so later tests get a correctly signed directory.
            server.signingKey = own;
        }
    }

    @Test
    public void payloadCodecRoundTripsThroughTheCipher() throws Exception {
        byte[] input = "a payload longer than one cipher block, twice over".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = PayloadCodec.encrypt(input, 5.6481325225E06);
        // The output is a whole number of 16-byte blocks, the AES block size.
        assertEquals(0, encrypted.length % 16);
        // The ciphertext must differ from the merely deflated and Base64-encoded input.
        assertNotEquals(Base64Codec.encode(DeflateUtils.deflate(input)), AesBlockCipher.bytesToString(encrypted).trim());
        assertTrue(Arrays.equals(input, PayloadCodec.decrypt(encrypted, 5.6481325225E06)));
    }

    /** A policy with no event lists is stored without them, so after a restart events still pass. */
    @Test
    public void policyWithoutEventListsLetsEventsPassAfterARestart() throws Exception {
        String served = server.eventPolicy;
        // Status and ttl only, with no policy object and so no event lists.
        server.eventPolicy = "{\"status\":0,\"ttl\":1}";
        PolicyStore store = PolicyStore.getInstance(RuntimeEnvironment.getApplication());
        // Empties the stored entry so the loop below can tell when the new policy has been
        // written.
        store.putString("events_control", "");
        AdEventPolicyManager manager = AdEventPolicyManager.getInstance(RuntimeEnvironment.getApplication());
        offMain(() -> {
            long deadline = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < deadline && store.getString("events_control", "").isEmpty()) {
                manager.refreshPolicy();
                Thread.sleep(10);
            }
            return null;
        });
        server.eventPolicy = served;
        // Clearing the singleton by reflection makes the next getInstance build a manager from
        // what was stored.
        Field instance = AdEventPolicyManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // the app starts again
        // This BI event is listed nowhere, yet it passes because the stored policy has no lists.
        assertTrue(AdEventPolicyManager.getInstance(RuntimeEnvironment.getApplication())
                .isEventAllowed("event_lockscreen_ad_show", AdEventPolicyManager.EventType.TYPE_BI));
    }

    @Test
    public void serverEventsPassOnlyWhenThePolicyListsTheirType() throws Exception {
        // Only server event type "3" is listed.
        serveEventPolicy("{\"status\":0,\"ttl\":1,\"policy\":{\"biEvents\":[],\"serverEvents\":[\"3\"]}}");
        Map<String, String> allowed = new HashMap<>();
        allowed.put("eventType", "3");
        Map<String, String> denied = new HashMap<>();
        denied.put("eventType", "9");
        PolicyEventTracker.getInstance().trackLegacy("install", allowed);
        PolicyEventTracker.getInstance().trackLegacy("error", denied);
        // Entries are the name, a space and the map's toString; the type "9" event must be
        // dropped.
        assertTrue(ServerEventReporter.events.contains("install " + allowed));
        assertFalse(ServerEventReporter.events.contains("error " + denied));
    }
}
