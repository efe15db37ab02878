package com.zenralix.pslocker;

import java.util.List;

/** Told on the UI thread how a page's ad load ended. */
public interface AdLoadListener {
    /**
     * error.errorCode holds the failure category that AdLoadError lists.
     */
    void onError(AdLoadError error);

    void onAdLoaded(List<AdItem> ads);
}
