package com.zenralix.pslocker;

import android.content.Context;
import android.os.Bundle;

/** A network adapter: loads one ad from the extras and reports how it went. */
public interface NativeLoader<T> {
    /**
     * loadListener hears the load's outcome. interactionListener hears later clicks and
     * impressions on the loaded ad.
     */
    void loadAd(Context context, Bundle extras, LoadListener<T> loadListener, InteractionListener<T> interactionListener);

    interface LoadListener<T> {
        void onLoadSucceeded(Bundle extras, T ad);

        void onLoadFailed(Bundle extras, AdLoadError error);
    }

    /** onAdOpened is a click, onAdClosed an impression. */
    interface InteractionListener<T> {
        void onAdOpened(T ad);

        void onAdClosed(T ad);
    }
}
