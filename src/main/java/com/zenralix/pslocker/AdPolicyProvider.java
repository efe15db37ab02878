/*
 * Fetches the ad policy and returns it as an AdConfig with an absolute expiry time. On a test
 * channel a JSON file named after the package, read from external storage, takes the place of the
 * network call. Otherwise a report of client, device and mediation ids is posted through
 * ApiHolder's Volley queue as an AdPolicyRequest, and the calling thread blocks for up to 60
 * seconds on a RequestFuture for the reply. Any failure yields null.
 */
package com.zenralix.pslocker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.RequestFuture;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class AdPolicyProvider implements PolicyLoader {
    private Context context;

    public AdPolicyProvider(Context ctx) {
        context = ctx;
    }

    /**
     * Must not run on the main thread: future.get blocks it, while Volley delivers the response
     * there. Returns null for an empty endpoint or on any exception, including a timeout, an error
     * response or a null parse result.
     */
    @Override
    public final AdConfig fetchPolicy(String apiEndpoint) {
        AdConfig config = null;
        try {
            if (TextUtils.isEmpty(apiEndpoint)) {
                return null;
            }

            // A non-empty test policy wins, so on a test channel that has the file no request is
            // sent at all.
            String testConfigJson = loadTestPolicy();
            if (!TextUtils.isEmpty(testConfigJson)) {
                Logger.logDebug("AdPolicy", "test policy loaded.");
                config = PolicyJson.parsePolicy(testConfigJson);
            } else {
                RequestFuture<JSONObject> future = RequestFuture.newFuture();
                ReportPayload payload = new ReportPayload();
                payload.clientInfo = RequestInfoFactory.createRequestInfo(context, AdSdk.getChannel());
                payload.deviceInfo = RequestInfoFactory.createDeviceInfo(context);
                MediationConfig mediationConfig = new MediationConfig();
                List<Integer> admobIds = new ArrayList<>();
                // The admob list is the registry's sourceIds followed by 3 and 25, and the virgo
                // list is eight fixed ids followed by the registry's keys; duplicates are kept.
                admobIds.addAll(AdAdapterRegistry.instance.sourceIds);
                admobIds.add(Integer.valueOf(3));
                admobIds.add(Integer.valueOf(25));
                mediationConfig.adMobMediationIds = admobIds;
                List<Integer> virgoIds = new ArrayList<>();
                virgoIds.add(Integer.valueOf(3));
                virgoIds.add(Integer.valueOf(4));
                virgoIds.add(Integer.valueOf(12));
                virgoIds.add(Integer.valueOf(7));
                virgoIds.add(Integer.valueOf(11));
                virgoIds.add(Integer.valueOf(10));
                virgoIds.add(Integer.valueOf(15));
                virgoIds.add(Integer.valueOf(25));
                virgoIds.addAll(AdAdapterRegistry.instance.getKeys());
                mediationConfig.virgoMediationIds = virgoIds;
                payload.extraInfo = mediationConfig;

                String payloadJson = payload.toJson().toString();
                // The future serves as both listener and error listener, so an error response
                // makes future.get throw an ExecutionException, which the catch below turns into
                // null.
                AdPolicyRequest request = new AdPolicyRequest(apiEndpoint, payloadJson, future, future);
                request.setRetryPolicy(new DefaultRetryPolicy());
                request.setShouldCache(false);
                request.setTag(this);
                // Linking the request lets cancelling the future cancel the Volley request as
                // well.
                future.setRequest(request);
                ApiHolder.getRequestQueue().add(request);
                // After 60 seconds without a reply this throws TimeoutException and the method
                // returns null.
                JSONObject json = future.get(60L, TimeUnit.SECONDS);
                config = PolicyJson.parsePolicy(json.toString());
                Logger.logDebug("AdPolicy", "network policy loaded.");
            }
            // ttl is read as hours, so 12 gives now + 43,200,000 ms. This applies to test
            // policies too.
            config.expireTime = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(config.ttl);
        } catch (Exception e) {
            e.printStackTrace();
            config = null;
        }

        return config;
    }

    /**
     * Returns the file's text re-serialised through JSONObject, which also checks that it is valid
     * JSON. Returns null when the channel is not a test channel, there is no context, the file is
     * missing or empty, or any step throws.
     */
    private static String loadTestPolicy() {
        String json = null;
        try {
            if (AppUtils.isTestChannel(AdSdk.getChannel())) {
                Context cxt = AdSdk.getContext();
                if (cxt != null) {
                    byte[] configData = ExternalStorageFiles.readExternalFile(cxt.getPackageName() + ".json");
                    if (configData != null && configData.length > 0) {
                        json = (new JSONObject(new String(configData))).toString();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return json;
    }
}
