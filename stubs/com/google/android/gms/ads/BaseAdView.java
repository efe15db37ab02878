/* Stand-in for the Google Mobile Ads SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the unit id, an empty id fails. */
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

/** What AdView and NativeExpressAdView share: a view that shows its ad as a text and reports a tap as opened. */
class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener;

    BaseAdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null && getChildCount() > 0) {
                listener.onAdOpened();
                listener.onAdLeftApplication();
            }
        });
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public String getAdUnitId() { return adUnitId; }
    /**
     * Ignored, and loadAd never checks it; the real view throws if the size is unset.
     */
    public void setAdSize(AdSize adSize) {}
    public void setAdListener(AdListener listener) { this.listener = listener; }
    public void pause() {}
    public void resume() {}

    public void loadAd(AdRequest request) {
        AdRequest.answer(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText("Ad " + adUnitId);
            addView(text);
            if (listener != null) listener.onAdLoaded();
        });
    }
}
