/*
 * Chooses a MoPub loader for an ad source from its numeric source type, and packs the source's
 * placement id into the extras Bundle that the loader reads.
 */
package com.zenralix.pslocker;

import android.os.Bundle;

public final class AdAdapterProvider implements NetworkAdCreator {
    @Override
    public final NativeLoader createAd(PlacementPolicy.AdSource adSource) {
        // Only types 16, 17, 27 and 28 produce a loader; any other type returns null, so callers
        // must cope with a missing loader.
        if (adSource.sourceType == 16) {
            return new MoPubNativeLoader();
        } else if (adSource.sourceType == 17) {
            return new MoPubInterstitialLoader();
        } else if (adSource.sourceType == 27) {
            return new MoPubBannerAdapter();
        } else if (adSource.sourceType == 28) {
            return new MoPubRewardedVideoLoader();
        } else {
            return null;
        }
    }

    @Override
    public final Bundle createExtras(PlacementPolicy.AdSource adSource) {
        Bundle extras = new Bundle();
        // MoPubBannerAdapter.loadAd reads this key, and a null or empty placementId makes that
        // load fail at once.
        extras.putString("mopub_ad_unit", adSource.placementId);
        return extras;
    }
}
