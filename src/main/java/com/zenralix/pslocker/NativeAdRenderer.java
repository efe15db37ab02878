/*
 * Binds and releases MoPub ads carried in an AdItem, choosing the work by source: 16 for native
 * ads, 17 for interstitials. bindView points the holder's ViewBinder ids at the views of the given
 * VNativeAdView and moves its container view into it. It then lets the NativeAd fill and prepare
 * the view. bindAd destroys a native ad or refreshes a Refreshable interstitial object, and
 * ignores other sources.
 */
package com.zenralix.pslocker;

import android.view.ViewGroup;

import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.ViewBinder;
import com.taltevel.ads.formats.VNativeAdView;

public final class NativeAdRenderer implements AdViewBinder {
    @Override
    public void bindView(VNativeAdView nativeAdView, AdItem adItem) {
        // Any source other than 16 leaves the view untouched. For 16, adObject is the NativeHolder
        // set by MoPubNativeLoader.
        if (adItem.source == 16) {
            MoPubNativeLoader.NativeHolder nativeHolder = (MoPubNativeLoader
                    .NativeHolder) (adItem.adObject);
            ViewBinder viewBinder = nativeHolder.viewBinder;
            // Each id is reset only when that view exists, so a missing view keeps whatever id the
            // binder already had.
            if (viewBinder != null) {
                if (nativeAdView.getTitleView() != null) {
                    viewBinder.resetTitleId(nativeAdView.getTitleView().getId());
                }
                if (nativeAdView.getBodyView() != null) {
                    viewBinder.resetTextId(nativeAdView.getBodyView().getId());
                }
                if (nativeAdView.getIconView() != null) {
                    viewBinder.resetIconImageId(nativeAdView.getIconView().getId());
                }
                if (nativeAdView.getImageView() != null) {
                    viewBinder.resetMainImageId(nativeAdView.getImageView().getId());
                }
                if (nativeAdView.getCtaView() != null) {
                    viewBinder.resetCallToActionId(nativeAdView.getCtaView().getId());
                }
            }

            // A View can have only one parent, so the container is detached before being added
            // here to fill the ad view.
            if (nativeAdView.getContainerView() != null) {//自控渲染
                ViewGroup parent = (ViewGroup) nativeAdView.getContainerView().getParent();
                if (parent != null) {
                    parent.removeView(nativeAdView.getContainerView());
                }
                ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                nativeAdView.addView(nativeAdView.getContainerView(), containerParams);
            }

            NativeAd nativeAd = nativeHolder.nativeAd;
            // renderAdView fills the view first, then prepare registers it with the ad.
            nativeAd.renderAdView(nativeAdView); //让BaseNativeAd内部填充数据
            nativeAd.prepare(nativeAdView);
        }
    }

    @Override
    public void bindAd(AdItem adItem) {
        if (adItem.source == 16) {
            MoPubNativeLoader.NativeHolder nativeHolder = (MoPubNativeLoader.NativeHolder) (adItem.adObject);
            NativeAd nativeAd = nativeHolder.nativeAd;
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        } else if (adItem.source == 17) {
            // For source 17 this is a CustomEventInterstitialAd, whose refresh invalidates the
            // wrapped custom event. A null object fails the instanceof check.
            Object object = adItem.adObject;
            if (object != null && object instanceof Refreshable) {
                ((Refreshable) object).refresh();
            }

        }
    }
}
