/* Stand-in for the MoPub SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the ad unit id, an empty id fails. */
package com.mopub.nativeads;

import android.view.View;
import android.widget.TextView;

public final class NativeAd {
    private final String adUnitId;
    private final ViewBinder viewBinder;
    private MoPubNativeEventListener listener;

    NativeAd(String adUnitId, ViewBinder viewBinder) {
        this.adUnitId = adUnitId;
        this.viewBinder = viewBinder;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) { this.listener = listener; }

    /** Fills the views the view binder names. */
    public void renderAdView(View view) {
        setText(view, viewBinder.titleId, "Ad " + adUnitId);
        setText(view, viewBinder.textId, "Ad " + adUnitId + " text");
        setText(view, viewBinder.callToActionId, "Learn more");
    }

    /** Tracks the shown view: an impression now, a click on each tap. */
    public void prepare(View view) {
        view.setOnClickListener(v -> {
            if (listener != null) listener.onClick(v);
        });
        // Reported at once here; the SDK waits until the view is visible.
        if (listener != null) listener.onImpression(view);
    }

    public void destroy() {
        listener = null;
    }

    private static void setText(View root, int id, String text) {
        View view = id != 0 ? root.findViewById(id) : null;
        if (view instanceof TextView) ((TextView) view).setText(text);
    }

    public interface MoPubNativeEventListener {
        void onImpression(View view);
        void onClick(View view);
    }
}
