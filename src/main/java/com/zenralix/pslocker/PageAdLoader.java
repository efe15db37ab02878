package com.zenralix.pslocker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Loads the ads of one page: asks its policy whether it may show ads, runs the page's waterfall
 * off the UI thread and answers the listener on the UI thread.
 */
public final class PageAdLoader {
    private final Context context;
    private final int pageId;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private AdLoadListener listener;
    private AdClickListener nativeListener;
    private int adCount = 1;
    private boolean loading;
    public Size adSize = new Size(0, 0);
    /**
     * fallbackAdSize has no builder setter, so it stays 0 × 0 unless set directly.
     */
    public Size fallbackAdSize = new Size(0, 0);

    private PageAdLoader(Context context, int pageId) {
        this.context = context;
        this.pageId = pageId;
    }

    /** True while ads are on and the page's policy is enabled with at least one source. */
    public boolean canShow() {
        AdPolicyManager manager = AdPolicyManager.getInstance(context);
        PlacementPolicy page = manager.getPage(pageId);
        return manager.isAdEnabled() && page.enabled && page.adSources != null && !page.adSources.isEmpty();
    }

    /** Starts a load unless one is running. */
    public void loadAsync() {
        // The flag is claimed under the lock, so of two concurrent callers only one starts a load.
        // The other returns at once and gets no callback of its own.
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }
        ExecutorManager.getWorkerPool().execute(() -> {
            AdPolicyManager manager = AdPolicyManager.getInstance(context);
            List<AdItem> ads = null;
            AdLoadError error = null;
            try {
                ads = new DirectAdFetcher(context, manager.getPolicyId(), manager.getPage(pageId))
                        .loadAds(adCount, adSize, fallbackAdSize);
            } catch (AdLoadError e) {
                error = e;
            } catch (RuntimeException e) {
                error = new AdLoadError(e);
            }
            final List<AdItem> result = ads;
            final AdLoadError failure = error;
            uiHandler.post(() -> {
                // The flag is cleared on the UI thread before delivering, so a listener may start
                // the next load from its callback.
                synchronized (this) {
                    loading = false;
                }
                deliver(result, failure);
            });
        });
    }

    /** The page's ads still in the cache, set to report to this loader's click listener. */
    public List<AdItem> loadFromCache() {
        List<AdItem> ads = AdCache.getInstance().getAdsByPage(pageId);
        // Each cached ad is repointed to this loader's click listener, replacing any earlier one.
        for (AdItem ad : ads) {
            ad.nativeAdListener = nativeListener;
        }
        return ads;
    }

    /** Stops answering: a load still running ends unheard. */
    public void release() {
        listener = null;
        nativeListener = null;
    }

    private void deliver(List<AdItem> ads, AdLoadError error) {
        AdLoadListener l = listener;
        if (l == null) {
            return;
        }
        // Errors take precedence. On success the ads get the current click listener before the
        // list is handed over.
        if (error != null) {
            l.onError(error);
            return;
        }
        for (AdItem ad : ads) {
            ad.nativeAdListener = nativeListener;
        }
        l.onAdLoaded(ads);
    }

    public static final class AdLoaderBuilder {
        public final PageAdLoader adLoader;

        public AdLoaderBuilder(Context context, int pageId) {
            adLoader = new PageAdLoader(context, pageId);
        }

        public AdLoaderBuilder setListener(AdLoadListener listener) {
            adLoader.listener = listener;
            return this;
        }

        public AdLoaderBuilder setNativeListener(AdClickListener listener) {
            adLoader.nativeListener = listener;
            return this;
        }

        public AdLoaderBuilder setAdSize(int width, int height) {
            adLoader.adSize = new Size(width, height);
            return this;
        }

        public AdLoaderBuilder setAdCount(int count) {
            adLoader.adCount = count;
            return this;
        }
    }
}
