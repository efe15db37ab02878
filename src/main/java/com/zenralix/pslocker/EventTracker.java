package com.zenralix.pslocker;

import java.util.Map;

/**
 * Receives the app's events: track for analytics (BI) events, trackLegacy for server events.
 */
public interface EventTracker {
    /**
     * Both methods take an event name and its parameters as string pairs; which one is called
     * decides where the event goes.
     */
    void track(String name, Map<String, String> stats);

    void trackLegacy(String eventName, Map<String, String> eventParams);
}
