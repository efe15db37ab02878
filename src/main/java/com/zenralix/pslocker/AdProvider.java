package com.zenralix.pslocker;

import android.content.Context;

import java.util.List;

/** Hands one ad of a page to a screen that shows it by itself (InsetAdActivity). */
public final class AdProvider {

    private AdProvider() {
    }

    /**
     * The first ad the page's cache holds, taken out of the cache because its screen destroys it.
     * With none cached, starts a load that fills the cache for the next call and answers null:
     * a load waits on the networks, which answer on the UI thread this is called on.
     */
    public static AdItem fetchAd(Context context, int pageId) {
        List<AdItem> ads = AdCache.getInstance().getAdsByPage(pageId);
        if (!ads.isEmpty()) {
            AdItem ad = ads.get(0);
            // Removed before returning, so a second call cannot hand the same ad to another
            // screen.
            AdCache.getInstance().remove(ad);
            return ad;
        }
        // The application context keeps the loader from holding an Activity.
        PageAdLoader loader = new PageAdLoader.AdLoaderBuilder(context.getApplicationContext(), pageId).adLoader;
        if (loader.canShow()) {
            loader.loadAsync();
        }
        return null;
    }
}
