/*
 * Decides whether a named analytics event may be sent, using a whitelist policy fetched from a
 * server and cached in PolicyStore under "events_control". isEventAllowed loads the cached policy
 * when none is in memory, starts a background refresh once it has expired, then checks the name
 * against the BI or server list; a null list allows every name. refreshPolicy posts a JSON body of
 * device and client info, and on status 0 replaces the policy, both lists and the cached copy.
 * parsePolicy reads the keys policyToJson writes, so a stored policy reads back as it was saved.
 */
package com.zenralix.pslocker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdEventPolicyManager {
    private static AdEventPolicyManager instance;

    private Context context;

    private List<String> biEventWhitelist;

    private List<String> serverEventWhitelist;

    public PolicyResponse policy;

    private AtomicBoolean refreshing = new AtomicBoolean(false);

    private AtomicBoolean useAlternateRequest = new AtomicBoolean(false);

    private AdEventPolicyManager(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept for the life of the process; later calls get that
     * instance whatever context they pass.
     */
    public static AdEventPolicyManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdEventPolicyManager.class) {
                if (instance == null) {
                    instance = new AdEventPolicyManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The check never waits for a refresh: it uses the lists loaded now, and new lists apply only
     * to calls after the refresh ends. An empty list rejects every name of its type while a null
     * list accepts all; a null eventType is allowed.
     */
    public final boolean isEventAllowed(String eventName, EventType eventType) {
        boolean result = false;
        // parsePolicy never returns null, so policy is set here even with nothing cached; an empty
        // cache gives expireTime 0, which counts as expired and starts a refresh below.
        if (policy == null) {
            loadCachedPolicy();
        }
        if (policy.isExpired()) {
            refreshPolicy();
        }

        if (eventType == EventType.TYPE_BI) {
            result = biEventWhitelist == null || biEventWhitelist.contains(eventName);
        } else if (eventType == EventType.TYPE_SERVER) {
            result = serverEventWhitelist == null || serverEventWhitelist.contains(eventName);
        } else {
            result = true;
        }
        return result;
    }

    public final void refreshPolicy() {
        // The flag lets one refresh run at a time; a call made while one is in flight returns at
        // once, and the finally block clears the flag on success or failure.
        if (refreshing.compareAndSet(false, true)) {
            ExecutorManager.getWorkerPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        RequestFuture futureResult = RequestFuture.newFuture();
                        String eventUrl = CloudUrlPicker.pickUrl(EventSettings.eventPolicyApiName);
                        Request httpTask;
                        // The flag only picks which request class sends the same body to the same
                        // URL.
                        if (useAlternateRequest.get()) {
                            httpTask = new EncryptedJsonRequest(eventUrl, buildRequestBody(context), futureResult, futureResult);
                        } else {
                            httpTask = new AdPolicyRequest(eventUrl, buildRequestBody(context), futureResult, futureResult);
                        }
                        httpTask.setRetryPolicy(new DefaultRetryPolicy());
                        httpTask.setShouldCache(false);
                        httpTask.setTag(AdEventPolicyManager.this);
                        futureResult.setRequest(httpTask);
                        ApiHolder.getRequestQueue().add(httpTask);

                        // Blocks this worker thread for up to 60 seconds; a timeout, network error
                        // or bad response throws into the catch below and leaves the current
                        // policy in place.
                        JSONObject response = (JSONObject) futureResult.get(60L, TimeUnit.SECONDS);
                        PolicyResponse policyResponse = parsePolicy(response.toString());
                        // ttl is in hours: a ttl of 6 gives now plus 21,600,000 ms, and a ttl of 0
                        // expires at once, so the next isEventAllowed starts another refresh.
                        policyResponse.expireTime = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(policyResponse.ttl);
                        // optInt reads a missing "status" as 0, so a response without that key is
                        // accepted too.
                        if (policyResponse.status == 0) {
                            policy = policyResponse;
                            // If parsing stopped before the event lists were set, the previous
                            // whitelists stay in force under the new expiry.
                            if (policyResponse.policyEvents != null) {
                                biEventWhitelist = policyResponse.policyEvents.biEvents;
                                serverEventWhitelist = policyResponse.policyEvents.serverEvents;
                            }

                            // The stored copy keeps the computed expireTime, so after a restart
                            // loadCachedPolicy sees the same expiry.
                            PolicyStore.getInstance(context).putString("events_control", policyToJson(policyResponse));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        refreshing.set(false);
                    }
                }
            });
        }
    }

    private String buildRequestBody(Context context) {
        PolicyRequest policyRequest = new PolicyRequest();
        policyRequest.clientInfo = RequestInfoFactory.createRequestInfo(context, PolicyEventTracker.getInstance().appName);
        policyRequest.deviceInfo = RequestInfoFactory.createDeviceInfo(context);
        return policyRequest.toJson().toString();
    }

    public final void loadCachedPolicy() {
        // Nothing stored reads as "", giving a default policy with no event lists; the whitelists
        // then stay as they were, null on a first load.
        policy = parsePolicy(PolicyStore.getInstance(context).getString("events_control", ""));
        if (policy.policyEvents != null) {
            biEventWhitelist = policy.policyEvents.biEvents;
        }
        if (policy.policyEvents != null) {
            serverEventWhitelist = policy.policyEvents.serverEvents;
        }
    }

    /**
     * Writes the same keys parsePolicy reads; a policy without event lists is stored without them.
     * Returns an empty string if serialization fails.
     */
    private static String policyToJson(PolicyResponse policy) {
        String result = "";
        try {
            JSONObject json = new JSONObject();
            json.putOpt("status", policy.status);
            json.putOpt("ttl", policy.ttl);
            json.putOpt("expireTime", policy.expireTime);
            json.putOpt("policy", policy.policyEvents == null ? null : policyEventsToJson(policy));
            result = json.toString();
        } catch (Exception ignored) {
        }
        return result;
    }

    private static JSONObject policyEventsToJson(PolicyResponse policy) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("biEvents", biEventsToJsonArray(policy.policyEvents));
            json.putOpt("serverEvents", serverEventsToJsonArray(policy.policyEvents));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private static JSONArray biEventsToJsonArray(EventLists eventLists) {
        JSONArray result = new JSONArray();
        try {
            List<String> biEvents = eventLists.biEvents;
            if (biEvents != null && biEvents.size() > 0) {
                for (String item : biEvents) {
                    result.put(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static JSONArray serverEventsToJsonArray(EventLists eventLists) {
        JSONArray result = new JSONArray();
        try {
            List<String> serverEvents = eventLists.serverEvents;
            if (serverEvents != null && serverEvents.size() > 0) {
                for (String item : serverEvents) {
                    result.put(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns a default PolicyResponse (status, ttl and expireTime all 0, no event lists) for
     * empty or malformed input. Fields are read in order and an exception stops the rest: with no
     * "policy" object, parseBiEvents throws on the null object, so policyEvents stays null while
     * status, ttl and expireTime keep the values already read.
     */
    private PolicyResponse parsePolicy(String policy) {
        PolicyResponse policyResponse = new PolicyResponse();
        if (!TextUtils.isEmpty(policy)) {
            try {
                JSONObject policyJson = new JSONObject(policy);
                policyResponse.status = policyJson.optInt("status");
                policyResponse.ttl = policyJson.optInt("ttl");
                policyResponse.expireTime = policyJson.optLong("expireTime");
                EventLists eventLists = new EventLists();
                JSONObject policyEventsJson = policyJson.optJSONObject("policy");
                eventLists.biEvents = parseBiEvents(policyEventsJson);
                eventLists.serverEvents = parseServerEvents(policyEventsJson);
                policyResponse.policyEvents = eventLists;
            } catch (Exception e) {
            }
        }
        return policyResponse;
    }

    /**
     * A missing or empty "biEvents" array gives an empty list, not null, so a policy object
     * without that array rejects every BI event; non-string items are kept as their string form.
     */
    private static List<String> parseBiEvents(JSONObject policyEventsJson) {
        JSONArray array = policyEventsJson.optJSONArray("biEvents");
        List<String> biEvents = new ArrayList<String>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                biEvents.add(array.optString(i));
            }
        }
        return biEvents;
    }

    /**
     * Likewise an absent "serverEvents" array gives an empty list that blocks every server event.
     */
    private static List<String> parseServerEvents(JSONObject policyEventsJson) {
        JSONArray array = policyEventsJson.optJSONArray("serverEvents");
        List<String> serverEvents = new ArrayList<String>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                serverEvents.add(array.optString(i));
            }
        }
        return serverEvents;
    }

    public enum EventType {
        TYPE_BI,
        TYPE_SERVER
    }

    public static final class EventLists {
        List<String> biEvents = new ArrayList<String>();

        List<String> serverEvents = new ArrayList<String>();
    }

    public final class PolicyResponse {
        int status;

        int ttl;

        long expireTime;

        EventLists policyEvents;

        /**
         * Expired once the current time passes expireTime by a millisecond; the default expireTime
         * of 0 is always expired.
         */
        public final boolean isExpired() {
            return System.currentTimeMillis() - expireTime > 0;
        }

    }

    public final class PolicyRequest {
        AdDeviceInfo deviceInfo;

        AdClientInfo clientInfo;

        /**
         * A failure in either toJson call is logged and leaves the remaining keys out; the partial
         * object is still returned as the request body.
         */
        public final JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.putOpt("deviceInfo", deviceInfo.toJson());
                json.putOpt("clientInfo", clientInfo.toJson(null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
