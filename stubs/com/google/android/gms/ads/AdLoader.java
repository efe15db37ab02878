/* Stand-in for the Google Mobile Ads SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the unit id, an empty id fails. */
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/** Loads a native ad: an app-install ad when that format is asked for, else a content ad. */
public final class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answer(() -> {
            String unitId = builder.adUnitId;
            if (TextUtils.isEmpty(unitId)) {
                if (builder.adListener != null) builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            } else if (builder.appInstallListener != null) {
                builder.appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(unitId));
            } else if (builder.contentListener != null) {
                builder.contentListener.onContentAdLoaded(new NativeContentAd(unitId));
            }
        });
    }

    public static final class Builder {
        final String adUnitId;
        NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        NativeContentAd.OnContentAdLoadedListener contentListener;
        AdListener adListener;

        public Builder(Context context, String adUnitId) { this.adUnitId = adUnitId; }
        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener l) { appInstallListener = l; return this; }
        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener l) { contentListener = l; return this; }
        public Builder withAdListener(AdListener l) { adListener = l; return this; }
        public AdLoader build() { return new AdLoader(this); }
    }
}
