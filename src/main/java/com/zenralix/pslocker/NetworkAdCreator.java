package com.zenralix.pslocker;

import android.os.Bundle;

/** Makes the adapter and its extras for a source that an extension adds. */
public interface NetworkAdCreator {
    /**
     * This is a raw type, so the interface does not fix the adapter's ad type.
     */
    NativeLoader createAd(PlacementPolicy.AdSource source);

    Bundle createExtras(PlacementPolicy.AdSource source);
}
