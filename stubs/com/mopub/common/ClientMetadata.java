/* Stand-in for the MoPub SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the ad unit id, an empty id fails. */
package com.mopub.common;

import android.content.Context;

public final class ClientMetadata {
    private static final ClientMetadata instance = new ClientMetadata();

    public static ClientMetadata getInstance(Context context) {
        return instance;
    }
}
