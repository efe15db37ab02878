package com.zenralix.pslocker;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the outside analytics (BI) service: it records each event it is given in
 * {@link #events} and logs it, and sends nothing out.
 */
public final class AnalyticsClient {
    private static AnalyticsClient instance;

    /** Every event logged so far, as "name {json}", oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public Map<String, Object> commonParams;
    public String channel;
    public String androidId;
    public Context context;
    public final EventLogger eventLogger = new EventLogger();

    public static synchronized AnalyticsClient init(String appId, String appSecret) {
        if (instance == null) {
            instance = new AnalyticsClient();
            instance.context = PolicyEventTracker.getInstance().context;
            instance.channel = EventSettings.channelId;
            instance.androidId = Settings.Secure.getString(instance.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return instance;
    }

    /** The service's id for this device. */
    public String getDeviceId() {
        return androidId;
    }

    public static final class EventLogger {
        public void logEvent(String name, JSONObject params) {
            events.add(name + " " + params);
            Log.i("AnalyticsClient", "event " + name + " " + params);
        }
    }
}
