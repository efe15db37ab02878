/*
 * Single entry point for ad analytics: every event first goes to an optional delegate tracker,
 * then, if AdEventPolicyManager allows it, to the BI analytics client (track) or the server
 * reporter (trackLegacy). context must be set before the first event, because the policy manager
 * keeps the first context it receives. Any Throwable is swallowed, so tracking never fails the
 * caller.
 */
package com.zenralix.pslocker;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PolicyEventTracker implements EventTracker {

    private static PolicyEventTracker instance;

    public Context context;

    public String appName;

    /**
     * BI sending stays off until this is set true; the delegate still receives events while it is
     * false.
     */
    public boolean enabled = false;

    private EventTracker delegate;

    private PolicyEventTracker() {

    }

    public static PolicyEventTracker getInstance() {
        if (instance == null) {
            synchronized (PolicyEventTracker.class) {
                if (instance == null) {
                    instance = new PolicyEventTracker();
                }
            }
        }
        return instance;
    }

    @Override
    public final  void track(String name, Map<String, String> stats) {
        try {
            if (delegate != null) {
                delegate.track(name, stats);
            }
            if (enabled) {
                // Checked on each event; the first check may load the cached policy and start a
                // background refresh.
                boolean eventEnabled = AdEventPolicyManager.getInstance(context).isEventAllowed(name, AdEventPolicyManager.EventType.TYPE_BI);
                if (eventEnabled) {
                    //track event to bi
                    String appId = EventSettings.appId;
                    String appSecret = EventSettings.appSecret;
                    AnalyticsClient client = AnalyticsClient.init(appId, appSecret);
                    ParamsBuilder builder = new ParamsBuilder();
                    if (client.commonParams == null) {
                        // common parameters are built once and reused for later events
                        ParamsBuilder commonBuilder = new ParamsBuilder().put("channel", client.channel)
                                .put("androidId", client.androidId)
                                .put("eventUserDimen", Integer.valueOf(AppUtils.getUserDimen(client.context)))
                                .put("packageName", client.context.getPackageName());
                        client.commonParams = new HashMap<>(commonBuilder.params);
                    }
                    // localTime is each event's own; event stats are added after the common parameters.
                    ParamsBuilder eventBuilder = builder.putAll(client.commonParams)
                            .put("localTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date())).putAll(stats);
                    // localTime has minute resolution in the device's default time zone; the US
                    // locale keeps its digits ASCII.
                    client.eventLogger.logEvent(name, new JSONObject(eventBuilder.params));
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void trackLegacy(String eventName, Map<String, String> eventParams) {
        try {
            if (delegate != null) {
                delegate.trackLegacy(eventName, eventParams);
            }
            // The whitelist key is the map's "eventType" entry, not eventName; a null map throws
            // here and is swallowed after the delegate has already seen the event.
            String eventType = eventParams.get("eventType");
            boolean allowed = AdEventPolicyManager.getInstance(context).isEventAllowed(eventType, AdEventPolicyManager.EventType.TYPE_SERVER);
            if (allowed) {
                ServerEventReporter.getInstance(context).trackLegacy(eventName, eventParams);
            }
        } catch (Throwable e) {
        }
    }
}
