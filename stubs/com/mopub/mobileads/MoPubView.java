/* Stand-in for the MoPub SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the ad unit id, an empty id fails. */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Renders a loaded banner as text naming its ad unit; setAutorefreshEnabled is ignored, so unlike
 * MoPub no banner ever reloads by itself.
 */
public class MoPubView extends FrameLayout {
    private String adUnitId;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null) listener.onBannerClicked(this);
        });
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public void setBannerAdListener(BannerAdListener listener) { this.listener = listener; }
    public void setAutorefreshEnabled(boolean enabled) {}

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // With no listener set, this stub loads nothing at all.
            if (listener == null) return;
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                return;
            }
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText("Ad " + adUnitId);
            addView(text);
            listener.onBannerLoaded(this);
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
        void onBannerClicked(MoPubView banner);
        void onBannerExpanded(MoPubView banner);
        void onBannerCollapsed(MoPubView banner);
    }
}
