/* Stand-in for the Facebook Audience Network SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the placement id, an empty id fails. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.EnumSet;

public final class NativeAd extends BaseAd {
    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(AdListener listener) { this.listener = listener; }
    public void loadAd(EnumSet<MediaCacheFlag> flags) { loadAd(); }
    public String getAdTitle() { return "Ad " + placementId; }
    public String getAdSubtitle() { return placementId; }
    public String getAdBody() { return "Ad " + placementId + " body"; }
    public String getAdCallToAction() { return "Install"; }
    public Image getAdIcon() { return new Image("https://ads.example/fb/" + placementId + "/icon.png"); }
    public Image getAdCoverImage() { return new Image("https://ads.example/fb/" + placementId + "/cover.png"); }

    /** The shown ad: logs its impression now, and a tap on the view is a click. */
    public void registerViewForInteraction(View view) {
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(this);
        });
        if (listener != null) listener.onLoggingImpression(this);
    }

    public enum MediaCacheFlag {
        NONE, ICON, IMAGE;
        public static final EnumSet<MediaCacheFlag> ALL = EnumSet.allOf(MediaCacheFlag.class);
    }

    public static final class Image {
        private final String url;

        Image(String url) { this.url = url; }

        public String getUrl() { return url; }
    }
}
