package com.zenralix.pslocker;

import android.net.Uri;

public final class AdCallbacks$3 implements ResolveRequest.ResolveCallback {
    final AdItem ad;

    public AdCallbacks$3(AdItem adItem) {
        this.ad = adItem;
    }

    @Override
    public final void onResolved(ResolveRequest request, boolean needOfferStore, Uri offerUri,
                                 String realPackageName, boolean noResolveProgressForSure) {
        // A null offer URI is saved as an empty string; the record keeps the offer's click URL and
        // the time of the click's resolution.
        String str = "";
        if (offerUri != null) {
            str = offerUri.toString();
        }
        AdInstallCache.saveInstallRecord(this.ad, str, request.clickUrl, System.currentTimeMillis());
    }
}
