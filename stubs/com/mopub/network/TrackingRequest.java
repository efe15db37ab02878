/* Stand-in for the MoPub SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the ad unit id, an empty id fails. */
package com.mopub.network;

import android.content.Context;

import com.mopub.common.event.BaseEvent;

/** Tracking hits are not sent anywhere by the stand-in. */
public final class TrackingRequest {
    public static void makeTrackingHttpRequest(String url, Context context, BaseEvent.Name name) {}
}
