/*
 * Loads a MoPub banner for the ad unit named in the extras and reports it as an AdItem, and the
 * nested renderer later places that banner in a container or destroys it. The view is built and
 * loaded on the main thread with auto-refresh off. The first load result, success or failure,
 * reaches the load listener once, and later callbacks are only logged. When the renderer binds the
 * view, it turns auto-refresh on or leaves it off according to the page policy.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.taltevel.ads.formats.VNativeAdView;

public final class MoPubBannerAdapter implements NativeLoader<AdItem> {

    @Override
    public final void loadAd(final Context context, final Bundle extras, final LoadListener<AdItem> loadListener, final InteractionListener<AdItem> interactionListener) {
        final String adUnit = extras.getString("mopub_ad_unit");
        // A null or empty ad unit fails at once, without posting to the main thread.
        if (TextUtils.isEmpty(adUnit)) {
            loadListener.onLoadFailed(extras, new AdLoadError("mopub:", 30000));
            return;
        }

        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public final void run() {
                // Posting to the main looper means the view is created and loaded there, whichever
                // thread calls loadAd.
                try {
                    final MoPubView moPubView = new MoPubView(context);
                    moPubView.setAdUnitId(adUnit);
                    moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                        // handled is set by the first load result so the listener hears one
                        // outcome, and ad keeps that first AdItem for click reports.
                        boolean handled = false;
                        AdItem ad;

                        @Override
                        public void onBannerLoaded(MoPubView bannerView) {
                            // Later loads, such as refreshes after the renderer enables
                            // auto-refresh, are only logged, and the first AdItem is kept.
                            if (ad == null && !handled) {
                                handled = true;
                                // The AdItem carries the banner view itself, source 27, and the
                                // binder registered for source 27 as its destroy listener.
                                ad = new AdItem.Builder().setSource(27)
                                        .setAdObject(moPubView).setDestroyListener(AdAdapterRegistry.instance.getViewBinder(27)).ad;
                                loadListener.onLoadSucceeded(extras, ad);
                                Logger.logDebug("ad_sdk", "mopub banner ad loaded");
                            } else {
                                Logger.logDebug("ad_sdk", "mopub banner ad refresh");
                            }
                        }

                        @Override
                        public void onBannerFailed(MoPubView bannerView, MoPubErrorCode moPubErrorCode) {
                            // A failure that arrives after any earlier result counts as a refresh
                            // failure and is only logged.
                            if (!handled) {
                                handled = true;
                                loadListener.onLoadFailed(extras, new AdLoadError("mopub:" + moPubErrorCode.toString(), 30000));
                                Logger.logDebug("ad_sdk", "mopub banner ad load failed");
                            } else {
                                Logger.logDebug("ad_sdk", "mopub banner ad refresh failed");
                            }
                        }

                        @Override
                        public void onBannerClicked(MoPubView bannerView) {
                            // A click that comes before a successful load passes a null ad.
                            interactionListener.onAdOpened(ad);
                        }

                        @Override
                        public void onBannerExpanded(MoPubView bannerView) {}

                        @Override
                        public void onBannerCollapsed(MoPubView bannerView) {}
                    });
                    // Auto-refresh stays off for the first load, and MoPubBannerRenderer.bindView
                    // decides later whether to enable it.
                    moPubView.setAutorefreshEnabled(false);
                    moPubView.loadAd();
                } catch (Throwable t) {
                    // Errors while building or loading the view are printed, and the load listener
                    // is not called in that case.
                    t.printStackTrace();
                }
                
            }
        });
    }

    public static final class MoPubBannerRenderer implements AdViewBinder {

        @Override
        public final void bindView(VNativeAdView viewGroup, AdItem ad) {
            // Does nothing unless the ad holds a MoPubView.
            if (ad.adObject != null && ad.adObject instanceof MoPubView) {
                final MoPubView moPubView = ((MoPubView)ad.adObject);

                if (moPubView != null) {

                    PlacementPolicy policy = AdPolicyManager.getInstance(AdSdk.getContext()).getPage(ad.pageId);
                    // Refresh turns on when the placement has no policy or its policy does not disable it.
                    moPubView.setAutorefreshEnabled(policy != null ? !policy.disableAutoAdRefresh : true);

                    // The banner is detached from any earlier parent first, because a view can
                    // have only one parent and addView would otherwise throw.
                    ViewGroup parent = (ViewGroup) moPubView.getParent();
                    if (parent != null) {
                        parent.removeView(moPubView);
                    }

                    viewGroup.addView(moPubView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }

        @Override
        public final void bindAd(AdItem ad) {
            if (ad.adObject != null && ad.adObject instanceof MoPubView) {
                final MoPubView moPubView = ((MoPubView)ad.adObject);

                if (moPubView != null) {
                    // Releases the banner through MoPubView.destroy when the ad is torn down.
                    moPubView.destroy();
                }
            }
        }
    }
}
