/* Stand-in for the Google Mobile Ads SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the unit id, an empty id fails. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
