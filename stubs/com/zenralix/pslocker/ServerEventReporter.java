package com.zenralix.pslocker;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside server-event reporter: it records each event it is given in
 * {@link #events} and logs it, and sends nothing out.
 */
public final class ServerEventReporter {
    private static ServerEventReporter instance;

    /** Every server event so far, as "name {params}", oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized ServerEventReporter getInstance(Context context) {
        if (instance == null) {
            instance = new ServerEventReporter();
        }
        return instance;
    }

    public void trackLegacy(String eventName, Map<String, String> eventParams) {
        events.add(eventName + " " + eventParams);
        Log.i("ServerEventReporter", "event " + eventName + " " + eventParams);
    }
}
