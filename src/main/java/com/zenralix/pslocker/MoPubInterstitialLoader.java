/*
 * Loads one interstitial through MoPub's ad server and hands it to the caller as an AdItem with
 * source 17. loadAd checks the ad unit id, then on the main thread builds the request URL and
 * queues it on MoPub's Volley queue. When the server answers, the named custom event class is
 * created and its loadInterstitial is invoked reflectively. The listener passed to it turns custom
 * event callbacks into LoadListener, InteractionListener, tracking and CustomEventInterstitialAd
 * calls. findMethod does the reflective lookup by walking up the class hierarchy.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.AdFormat;
import com.mopub.common.AdReport;
import com.mopub.common.ClientMetadata;
import com.mopub.common.event.BaseEvent;
import com.mopub.common.util.Utils;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.WebViewAdUrlGenerator;
import com.mopub.mobileads.factories.CustomEventInterstitialFactory;
import com.mopub.mraid.MraidNativeCommandHandler;
import com.mopub.network.AdRequest;
import com.mopub.network.AdResponse;
import com.mopub.network.Networking;
import com.mopub.network.TrackingRequest;
import com.mopub.volley.VolleyError;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

final class MoPubInterstitialLoader implements NativeLoader<AdItem> {

    @Override
    public void loadAd(final Context context, final Bundle bundle,
                        final NativeLoader.LoadListener<AdItem> loadListener,
                        final NativeLoader.InteractionListener<AdItem> interactionListener) {
        // A missing or empty ad unit id fails at once on the calling thread with code 30000,
        // before anything is posted.
        final String adUnitId = bundle.getString("mopub_ad_unit");
        if (TextUtils.isEmpty(adUnitId)) {
            loadListener.onLoadFailed(bundle, new AdLoadError("mopub:", 30000));
            return;
        }
        // All of the loading below runs on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            // Set when the interstitial loads and shared by the later show, click and dismiss
            // callbacks. Those callbacks pass null if they fire before loading.
            private AdItem interstitialAd;

            @Override
            public void run() {
                try {
                    // One adapter per load. It becomes the AdItem's ad object and receives the
                    // lifecycle calls below.
                    final CustomEventInterstitialAd adapter = new CustomEventInterstitialAd();
                    AdRequest.Listener listener = new AdRequest.Listener() {
                        @Override
                        public void onSuccess(AdResponse response) {
                            Logger.logDebugDefault("Loading custom event interstitial adapter.");
                            CustomEventInterstitial interstitial;

                            try {
                                // If creation fails, the load ends with ADAPTER_NOT_FOUND and the
                                // adapter fields stay unset.
                                interstitial = CustomEventInterstitialFactory.create(response.getCustomEventClassName());
                                Logger.logError("ad_sdk", "mopub interstitial: "
                                        + response.getCustomEventClassName() + " " +  interstitial);

                                adapter.customEventInterstitial = interstitial;
                                adapter.adResponse = response;
                            } catch (Exception exception) {
                                Logger.logDebugDefault(
                                        "Couldn't locate or instantiate" +
                                                " custom event: " + response.getCustomEventClassName() + ".");
                                loadListener.onLoadFailed(bundle,
                                        new AdLoadError("mopub:" + MoPubErrorCode.ADAPTER_NOT_FOUND.toString(), 30000));
                                return;
                            }

                            try {
                                // loadInterstitial is found by name and invoked reflectively. Any
                                // exception in the lookup or the call reports INTERNAL_ERROR.
                                Method method = findMethod(
                                        interstitial, "loadInterstitial");
                                method.setAccessible(true);

                                Map<String, Object> localExtras = new TreeMap<>();
                                // localExtras carry a fresh broadcast identifier and an AdReport
                                // for this ad unit and response.
                                localExtras.put("broadcastIdentifier", Utils.generateUniqueId());

                                localExtras.put("mopub-intent-ad-report", new AdReport(
                                        adUnitId,
                                        ClientMetadata.getInstance(context),
                                        response
                                ));

                                CustomEventInterstitial.CustomEventInterstitialListener interstitialListener =
                                         new CustomEventInterstitial.CustomEventInterstitialListener() {
                                    @Override
                                    public void onInterstitialLoaded() {
                                        // Builds the item with source 17 and the destroy listener
                                        // registered for 17. The load listener is notified first,
                                        // then the adapter.
                                        AdItem.Builder itemBuilder = new AdItem.Builder();
                                        itemBuilder.setAdObject(adapter);
                                        itemBuilder.setSource(17);
                                        itemBuilder.setDestroyListener(AdAdapterRegistry.instance.getViewBinder(17));
                                        interstitialAd = itemBuilder.ad;
                                        loadListener.onLoadSucceeded(bundle, interstitialAd);
                                        adapter.onAdLoaded();
                                    }

                                    @Override
                                    public void onInterstitialFailed(MoPubErrorCode errorCode) {
                                        // The failure goes to both the load listener and the
                                        // adapter, with the MoPub error code in the message.
                                        loadListener.onLoadFailed(bundle,
                                                new AdLoadError("mopub:" + errorCode, 30000));
                                        adapter.onAdFailedToLoad(String.valueOf(errorCode));
                                    }

                                    @Override
                                    public void onInterstitialShown() {
                                        if (adapter != null) {
                                            if (adapter.adResponse != null) {
                                                // A show fires the response's impression tracking
                                                // URL. It is then passed to
                                                // interactionListener.onAdClosed with the stored
                                                // item.
                                                TrackingRequest.makeTrackingHttpRequest(
                                                        adapter.adResponse.getImpressionTrackingUrl(),
                                                        context, BaseEvent.Name.IMPRESSION_REQUEST);
                                            }
                                            adapter.onAdShown();
                                        }
                                        interactionListener.onAdClosed(interstitialAd);
                                    }

                                    @Override
                                    public void onInterstitialClicked() {
                                        if (adapter != null) {
                                            if (adapter.adResponse != null) {
                                                // A click fires the click tracking URL and is passed
                                                // to interactionListener.onAdOpened.
                                                TrackingRequest.makeTrackingHttpRequest(
                                                        adapter.adResponse.getClickTrackingUrl(),
                                                        context, BaseEvent.Name.CLICK_REQUEST);
                                            }
                                            adapter.onAdClicked();
                                        }
                                        interactionListener.onAdOpened(interstitialAd);
                                    }

                                    @Override
                                    public void onLeaveApplication() {
                                        // not in use
                                    }

                                    @Override
                                    public void onInterstitialDismissed() {
                                        if (adapter != null) {
                                            // adapter.onAdClosed also invalidates the custom
                                            // event. The close is reported with false, where the
                                            // rewarded loader passes whether a reward was earned.
                                            adapter.onAdClosed();
                                        }
                                        AdEventReporter.reportAdClose(interstitialAd, false);
                                    }};

                                // The arguments go in this order: context, listener, local extras,
                                // then the server extras from the response.
                                method.invoke(interstitial, context, interstitialListener, localExtras, response.getServerExtras());
                            } catch (Exception exception) {
                                Logger.logDebugDefault("Loading a custom event interstitial threw an exception."
                                        + exception.getMessage());
                                loadListener.onLoadFailed(bundle,
                                        new AdLoadError("mopub:" + MoPubErrorCode.INTERNAL_ERROR.toString(), 30000));
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Example: status 404 with message "x" gives
                            // "mopub:volleyError:volleyError=404 x". A null error gives
                            // "mopub:volleyError:volleyError=".
                            String errorMsg = "volleyError=";
                            if (volleyError != null) {
                                if (volleyError.networkResponse != null) {
                                    errorMsg += volleyError.networkResponse.statusCode;
                                }
                                errorMsg += " ";
                                errorMsg += volleyError.getMessage();
                            }
                            loadListener.onLoadFailed(bundle, new AdLoadError("mopub:" + "volleyError:" + errorMsg, 30000));
                        }
                    };

                    // The URL targets the ads.mopub.com host with this ad unit and the device's
                    // store-picture support. The request is typed as INTERSTITIAL.
                    WebViewAdUrlGenerator urlGenerator = new WebViewAdUrlGenerator(context.getApplicationContext(),
                            MraidNativeCommandHandler.isStorePictureSupported(context));
                    String url = urlGenerator.withAdUnitId(adUnitId).generateUrlString("ads.mopub.com");
                    AdRequest request = new AdRequest(url, AdFormat.INTERSTITIAL, adUnitId, context, listener);
                    Networking.getRequestQueue(context).add(request);
                } catch (Exception exception) {
                    // Exceptions here are only printed, and the load listener gets no failure from
                    // this path.
                    exception.printStackTrace();
                }
            }
        });
    }

    /*
    * Finds a method by name in the class hierarchy and sets it accessible.
    * */
    static Method findMethod(Object instance, String method) throws NoSuchMethodException {
            // Searches from the runtime class up through each superclass and matches on name only.
            // With overloads, the first match from getDeclaredMethods wins, and that order is
            // unspecified. Errors while listing a class's methods are swallowed and the search
            // moves up. Example: a method declared only in the parent is found on the second pass.
            Class clazz = instance.getClass();
            while (clazz != null) {
                try {
                    Method[] declaredMethods = clazz.getDeclaredMethods();
                    for (Method value : declaredMethods) {
                        if (value.getName().equals(method) ) {
                            if(!value.isAccessible()){
                                value.setAccessible(true);
                            }
                            return value;
                        }
                    }
                } catch (Exception ex) {
                }
                clazz = clazz.getSuperclass();
            }

            // Reached only when no class in the chain declares a method with that name.
            throw new NoSuchMethodException("Method " + method +
                        " not found in " + instance.getClass());
    }

}
