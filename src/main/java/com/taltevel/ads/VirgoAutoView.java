/*
 * Shows one ad at a time for a page and rotates through ads. loadAd builds a PageAdLoader and
 * starts an async load. The loader's onAdLoaded and onError callbacks post refreshShow on the
 * main-thread handler. showNext takes the first cached ad, removes it from the cache, counts it in
 * the static refMap and binds it with setNativeAd. An impression of the shown ad starts the next
 * load, and that result is shown after the policy's refresh interval. Attach and detach drive
 * onResume and onPause, which restart or cancel the pending rotation.
 */
package com.taltevel.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdView;
import com.zenralix.pslocker.AdLoadError;
import com.zenralix.pslocker.AdClickListener;
import com.zenralix.pslocker.AdLoadListener;
import com.zenralix.pslocker.PageAdLoader;
import com.zenralix.pslocker.AdCache;
import com.zenralix.pslocker.AdItem;
import com.zenralix.pslocker.Size;
import com.zenralix.pslocker.PlacementPolicy;
import com.zenralix.pslocker.AdPolicyManager;
import com.zenralix.pslocker.Logger;
import com.taltevel.ads.formats.VNativeAdView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Automatically refresh and rotate
 */

public class VirgoAutoView extends VNativeAdView implements AdClickListener, AdLoadListener {

    // Shared reference counts of shown ads, keyed by the ad's hash code
    private static Map<Integer, Integer> refMap = new HashMap<>();

    /**
     * Created only in loadAd, so checkShow and onPause do nothing with the handler until loadAd
     * has run.
     */
    private Handler mUiHandler;
    /**
     * Counted in refMap while set, and cleared by destroyCurrentAd before each replacement.
     */
    private AdItem mCurrentVNativeAd;
    private int mPageId;
    private PageAdLoader.AdLoaderBuilder mBuilder;
    private PageAdLoader mNativeAdPlacement;
    private AdLoadListener mLoadListener;
    /**
     * Stays true until the first non-empty load, so every error before that is forwarded to
     * mLoadListener, but only the first success is.
     */
    private boolean mFirstLoaded = true;
    /**
     * Both sizes are copied into the loader only inside loadAd, so they must be set before it is
     * called.
     */
    private Size mExpressAdSize;
    private Size mBannerAdSize;
    /**
     * Set by onPause, and checked by checkShow and loadNextAd so that no rotation or load starts
     * while paused.
     */
    private boolean isPaused = false;
    private int mWidth;
    private int mHeight;
    private boolean loadSuccess = false;
    /**
     * When false, detaching only pauses, and reattaching resumes rotation with the same ad.
     */
    private boolean mDestroyAdWhenDetached = true;

    public VirgoAutoView(Context context) {
        super(context);
    }

    public VirgoAutoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VirgoAutoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VirgoAutoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setExpressAdSize(Size expressAdSize) {
        this.mExpressAdSize = expressAdSize;
    }

    public void setBannerAdSize(Size bannerAdSize) {
        this.mBannerAdSize = bannerAdSize;
    }

    /**
     * Each call replaces the handler, builder and loader, and uses the application context so the
     * loader does not hold this view's context.
     */
    public void loadAd(int pageID, AdLoadListener listener) {
        this.mPageId = pageID;
        mLoadListener = listener;
        mUiHandler = new Handler(Looper.getMainLooper());
        mBuilder = new PageAdLoader.AdLoaderBuilder(getContext().getApplicationContext(), mPageId);
        mBuilder.setListener(this);

        if (mExpressAdSize != null)
            mBuilder.adLoader.adSize = mExpressAdSize;
        if (mBannerAdSize != null)
            mBuilder.adLoader.fallbackAdSize = mBannerAdSize;
        mNativeAdPlacement = mBuilder.adLoader;
        // If canShow is false, no load is made and no callback arrives, so the view stays empty.
        if (mNativeAdPlacement.canShow()) {
            mNativeAdPlacement.loadAsync();
        }
    }

    public void onResume() {
        // isPaused starts false, so the first attach does nothing here; only a resume after
        // onPause shows the next ad.
        if (isPaused) {
            isPaused = false;
            Logger.logDebug("ad_sdk", "VirgoAutoView onResume");
            checkShow(false);
            // Items with source 12 hold a Google AdView in adObject, which is resumed and paused
            // along with this view.
            if (mCurrentVNativeAd != null && mCurrentVNativeAd.source == 12) {
                ((AdView) mCurrentVNativeAd.adObject).resume();
            }
        }
    }

    public void onPause() {
        isPaused = true;
        Logger.logDebug("ad_sdk", "VirgoAutoView onPause");
        if (mUiHandler != null) {

            // Cancels a pending rotation so the shown ad does not change while paused.
            mUiHandler.removeCallbacks(refreshShow);
            if (mCurrentVNativeAd != null && mCurrentVNativeAd.source == 12) {
                ((AdView) mCurrentVNativeAd.adObject).pause();
            }
        }

    }

    public void setDestroyAdWhenDetached(boolean destroyAdWhenDetached) {
        this.mDestroyAdWhenDetached = destroyAdWhenDetached;
    }

    private void loadNextAd() {
        // An interval of 0 or less stops any further load after the first.
        if (!isPaused && needRefresh()) {
            if (mNativeAdPlacement.canShow()) {
                Logger.logDebug("ad_sdk", "virgo view loadNextAd");
                mNativeAdPlacement.loadAsync();
            }
        }
    }

    /**
     * delayed true replaces any pending refreshShow with one run after the refresh interval; false
     * posts a run at once without removing one already queued.
     */
    private void checkShow(boolean delayed) {
        if (!isPaused) {
            Logger.logDebug("ad_sdk", "virgo view checkRefresh :" + getAdRefreshInterval());
            if (delayed) {
                if (mUiHandler != null) {
                    mUiHandler.removeCallbacks(refreshShow);
                    mUiHandler.postDelayed(refreshShow, getAdRefreshInterval());
                }
            } else {
                if (mUiHandler != null) {
                    mUiHandler.post(refreshShow);
                }
            }
        }

    }

    /**
     * Kept as one field instance so removeCallbacks can find and cancel it.
     */
    private Runnable refreshShow = this::showNext;

    private void showNext() {
        // With an empty cache, the current ad stays shown and a new load is started instead.
        List<AdItem> adList = mNativeAdPlacement.loadFromCache();
        if (adList == null || adList.size() <= 0) {
            Logger.logDebug("ad_sdk", "vNative ad is null or id destroyed . refresh load");
            loadNextAd();
            return;
        }

        destroyCurrentAd();
        mCurrentVNativeAd = adList.get(0);
        // Taken out of the cache: this view destroys it, and the next load must bring another.
        AdCache.getInstance().remove(mCurrentVNativeAd);
        // Counts how many views show the same item, for example 2 for two views; the item is
        // scheduled for destroy only when the count reaches 0.
        if (refMap.containsKey(mCurrentVNativeAd.hashCode())) {
            refMap.put(mCurrentVNativeAd.hashCode(), refMap.get(mCurrentVNativeAd.hashCode()) + 1);
        } else {
            refMap.put(mCurrentVNativeAd.hashCode(), 1);
        }

        // Routes this item's impression and click callbacks to this view.
        mCurrentVNativeAd.nativeAdListener = this;
        checkImpression();
        Logger.logDebug("ad_sdk", "virgo view showNext");
        setNativeAd(mCurrentVNativeAd);
    }

    /** An ad shown before reports no new impression, so the next one is asked for now. */
    private void checkImpression() {
        if (mCurrentVNativeAd.impressed) {
            onVNativeAdImpression(mCurrentVNativeAd);
        }
    }

    private boolean needRefresh() {
        return (getAdRefreshInterval() > 0);
    }

    private long getAdRefreshInterval() {
        PlacementPolicy placementPolicy = AdPolicyManager.getInstance(getContext().getApplicationContext()).getPage(mPageId);

        // adRefreshInterval is in seconds: 30 gives 30000 ms. A value of 0 or less turns refresh
        // off. With no policy the interval is 45000 ms.
        return placementPolicy != null ? (placementPolicy.adRefreshInterval * 1000) : 45 * 1000L;
    }

    @Override
    public void onVNativeAdImpression(AdItem ad) {
        // Loads the next ad on impression; onAdLoaded then shows it after the refresh interval.
        loadNextAd();
    }

    @Override
    public void onVNativeAdClick(AdItem ad) {
        // A click shows the next cached ad at once, or starts a load if none is cached.
        checkShow(false);
    }

    @Override
    public void onError(AdLoadError error) {
        loadSuccess = false;
        if (mFirstLoaded) {
            postFailed(error);
        }
        // Retries after the interval: showNext shows a cached ad if one exists, and otherwise
        // loads again.
        checkShow(true);
    }

    @Override
    public void onAdLoaded(List<AdItem> adList) {
        // A null or empty result is ignored, and no rotation is scheduled.
        if (adList != null && adList.size() > 0) {
            loadSuccess = true;
            // The first result is reported and shown at once; later results wait for the interval.
            if (mFirstLoaded) {
                mFirstLoaded = false;
                postSuccess(adList);
                checkShow(false);
            } else {
                checkShow(true);
            }
        }
    }

    private void postFailed(AdLoadError error) {
        if (mLoadListener != null) {
            mLoadListener.onError(error);
        }
    }


    private void postSuccess(List<AdItem> adList) {
        if (mLoadListener != null) {
            mLoadListener.onAdLoaded(adList);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onPause();
        if (mDestroyAdWhenDetached) {
            destroy();
        }
    }


    /**
     * Cancels rotation, releases the loader and lowers the current ad's count in refMap.
     */
    public void destroy() {
        if (mUiHandler != null) {
            mUiHandler.removeCallbacks(refreshShow);
            refreshShow = null;
        }

        if (mNativeAdPlacement != null) {
            mNativeAdPlacement.release();
        }
        destroyCurrentAd();
    }

    private void destroyCurrentAd() {
        if (mCurrentVNativeAd != null) {
            mCurrentVNativeAd.nativeAdListener = null;
            // An item not counted in refMap is scheduled for destroy at once.
            Integer count = refMap.get(mCurrentVNativeAd.hashCode());
            if (count != null) {
                count = count - 1;
                if (count == 0) {
                    mCurrentVNativeAd.scheduleDestroy();
                    refMap.remove(mCurrentVNativeAd.hashCode());
                } else {
                    refMap.put(mCurrentVNativeAd.hashCode(), count);
                }
            } else {
                mCurrentVNativeAd.scheduleDestroy();
            }
            // Released once: a later detach or destroy() finds no item to release again.
            mCurrentVNativeAd = null;
        }
    }
}
