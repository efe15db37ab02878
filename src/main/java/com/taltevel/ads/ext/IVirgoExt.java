package com.taltevel.ads.ext;

import android.content.Context;

import com.zenralix.pslocker.NetworkAdCreator;
import com.zenralix.pslocker.AdViewBinder;

/**
 * Defined to expand the supported ad Network and the bound native ad object
 */

public interface IVirgoExt {
    /**
     * Source ids this extension adds. The getters below take one of these.
     */
    int[] supportedSources();

    NetworkAdCreator getAdNetworkAdapterCreator(int source);

    AdViewBinder getVNativeAdController(int source);

    void init(Context context);
}
