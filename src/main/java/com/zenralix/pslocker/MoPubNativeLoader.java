/*
 * Loads one MoPub native ad and hands it over as an AdItem with source 16, whose ad object is a
 * NativeHolder. After checking the ad unit id, it creates a MoPubNative on the main thread and
 * registers static and Google Play Services renderers that share one ViewBinder. It then starts
 * the request. On load the holder receives the NativeAd, the load listener receives the item, and
 * impressions and clicks go to the interaction listener. NativeAdRenderer later reads the holder
 * to bind views and to destroy the ad.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

final class MoPubNativeLoader implements NativeLoader<AdItem> {

    @Override
    public void loadAd(final Context context, final Bundle bundle,
                        final NativeLoader.LoadListener<AdItem> loadListener,
                        final NativeLoader.InteractionListener<AdItem> interactionListener) {
        // A missing or empty ad unit id fails at once on the calling thread with code 30000.
        final String adUnitId = bundle.getString("mopub_ad_unit");
        if (TextUtils.isEmpty(adUnitId)) {
            loadListener.onLoadFailed(bundle, new AdLoadError("mopub:", 30000));
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The network listener and the renderer setup share this holder. viewBinder is
                    // filled below before makeRequest, and nativeAd only when loading succeeds.
                    final NativeHolder holder = new NativeHolder();
                    MoPubNative moPubNative = new MoPubNative(context, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
                        AdItem adItem;
                        @Override
                        public void onNativeLoad(final NativeAd nativeAd) {
                            holder.nativeAd = nativeAd;

                            AdItem.Builder itemBuilder = new AdItem.Builder();
                            itemBuilder.setAdObject(holder);
                            itemBuilder.setSource(16);
                            itemBuilder.setDestroyListener(AdAdapterRegistry.instance.getViewBinder(16));
                            // The item is kept in the listener so the event callbacks registered
                            // next report the same item.
                            adItem = itemBuilder.ad;

                            loadListener.onLoadSucceeded(bundle, adItem);

                            nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener () {
                                // Impressions are passed on as onAdClosed and clicks as
                                // onAdOpened, the same mapping the interstitial loader uses.
                                @Override
                                public void onImpression( View view) {
                                    interactionListener.onAdClosed(adItem);
                                }

                                @Override
                                public void onClick( View view) {
                                    interactionListener.onAdOpened(adItem);
                                }
                            });
                        }

                        @Override
                        public void onNativeFail(NativeErrorCode errorCode){
                            loadListener.onLoadFailed(bundle, new AdLoadError("mopub:" + " errorCode : " + errorCode.toString(), 30000));
                        }
                    });
                    // Built with layout id 0 and no view ids. NativeAdRenderer.bindView resets the
                    // ids from the actual ad view before rendering.
                    ViewBinder viewBinder = new ViewBinder.Builder(0) .build();
                    holder.viewBinder = viewBinder;

                    //绑定ViewBinder
                    MoPubStaticNativeAdRenderer staticNativeAdMaterialRender = new MoPubStaticNativeAdRenderer(viewBinder);
                    GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(viewBinder);
                    //注册Renderer
                    moPubNative.registerAdRenderer(staticNativeAdMaterialRender);
                    moPubNative.registerAdRenderer(googlePlayServicesAdRenderer);

                    // Both renderers are registered before the request starts.
                    moPubNative.makeRequest();
                } catch (Exception exception) {
                    // Any exception during setup is reported as a failed load with code 30000.
                    loadListener.onLoadFailed(bundle, new AdLoadError("mopub:", 30000));
                }
            }
        });
    }

    /**
     * Inner class used as the AdItem's ad object. NativeAdRenderer reads its package-private
     * fields.
     */
    public final class NativeHolder {
        NativeAd nativeAd;
        ViewBinder viewBinder;
    }
}
