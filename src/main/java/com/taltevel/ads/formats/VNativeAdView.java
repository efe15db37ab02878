/*
 * Binds one AdItem to views the caller supplies. The with… setters must run before setNativeAd,
 * which reads those fields; the getters hand the same views to an extension's binder. setNativeAd
 * takes the first path that applies: a registered binder does everything; an ad object that is
 * itself a View is moved into the card; otherwise the texts and images are filled. After filling,
 * either the com.facebook.ads ad registers the card itself, or one click listener is wired and the
 * impression reported. The nativeAd field is shared with that listener.
 */
package com.taltevel.ads.formats;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.taltevel.ads.internal.server.rtb.RTBAdChoices;
import com.zenralix.pslocker.AdAdapterRegistry;
import com.zenralix.pslocker.AdCallbacks;
import com.zenralix.pslocker.AdItem;
import com.zenralix.pslocker.AdViewBinder;
import com.zenralix.pslocker.ServerAd;
import com.zenralix.pslocker.NetworkHolder;
import com.zenralix.pslocker.ResolveRequest;
import com.zenralix.pslocker.RtbAd;

/**
 * The ad card: shows an AdItem in the views given through the with… calls, and reports its
 * impression and clicks. An extension's binder draws its own sources; a network view (AdMob)
 * fills the card; the Facebook SDK tracks its ad itself; for the other sources the card reports
 * through AdItem.reportImpression and reportClick, an RTB ad also through its beacons.
 */
public class VNativeAdView extends FrameLayout {
    private ViewGroup containerView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView bodyView;
    private TextView ctaView;
    private ImageView imageView;
    private ImageView iconView;
    private VMediaView mediaView;
    private VShimmerLayout shimmerLayout;
    /**
     * 0, the value withImageView(view) passes, means the image view keeps its layout size on that
     * axis.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Kept in a field because the click listener reads it when the click happens, not when the
     * listener is built.
     */
    private AdItem nativeAd;

    public VNativeAdView(Context context) {
        super(context);
    }

    public VNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VNativeAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public VNativeAdView withContainerView(ViewGroup view) { containerView = view; return this; }
    public VNativeAdView withTitleView(TextView view) { titleView = view; return this; }
    public VNativeAdView withSubTitleView(TextView view) { subTitleView = view; return this; }
    public VNativeAdView withBodyView(TextView view) { bodyView = view; return this; }
    public VNativeAdView withCtaView(TextView view) { ctaView = view; return this; }
    public VNativeAdView withIconView(ImageView view) { iconView = view; return this; }
    public VNativeAdView withMediaView(VMediaView view) { mediaView = view; return this; }
    public VNativeAdView withShimmerLayout(VShimmerLayout view) { shimmerLayout = view; return this; }

    public VNativeAdView withImageView(ImageView view) {
        return withImageView(view, 0, 0);
    }

    /** The image is sized to width x height px where they are above 0. */
    public VNativeAdView withImageView(ImageView view, int width, int height) {
        imageView = view;
        imageWidth = width;
        imageHeight = height;
        return this;
    }

    public View getContainerView() { return containerView; }
    public TextView getTitleView() { return titleView; }
    public TextView getBodyView() { return bodyView; }
    public TextView getCtaView() { return ctaView; }
    public ImageView getIconView() { return iconView; }
    public ImageView getImageView() { return imageView; }

    public void setNativeAd(AdItem ad) {
        nativeAd = ad;
        // The binder path returns before this class touches any view or reports anything, so for
        // those sources no impression or click is reported here.
        AdViewBinder binder = AdAdapterRegistry.instance.getViewBinder(ad.source);
        if (binder != null) {
            binder.bindView(this, ad);
            return;
        }
        // A network's own view replaces the filled card. It is attached and the method returns
        // without wiring clicks or reporting.
        if (ad.adObject instanceof View) {
            addDetached((View) ad.adObject);
            return;
        }
        // The container is moved under this card before its child views are filled, so a layout
        // inflated elsewhere ends up inside the card.
        if (containerView != null) {
            addDetached(containerView);
        }
        // setText skips a null view or a null value, so a card can supply any subset of views and
        // an ad can leave fields empty.
        setText(titleView, ad.headline);
        setText(subTitleView, ad.tag);
        setText(bodyView, ad.body);
        setText(ctaView, ad.callToAction);
        showImage(iconView, ad.iconUri);
        if (imageView != null) {
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            // The sizes are written into existing layout params only; an image view without params
            // keeps its own size.
            if (lp != null && imageWidth > 0) lp.width = imageWidth;
            if (lp != null && imageHeight > 0) lp.height = imageHeight;
            showImage(imageView, ad.imageUri);
        }
        if (mediaView != null) {
            // The media view receives the raw ad object, whatever type the source produced.
            mediaView.setNativeAd(ad.adObject);
        }
        if (shimmerLayout != null) {
            // startShimmerAnimation returns early once an animator exists, so binding the same
            // card again doesn't stack animations.
            shimmerLayout.startShimmerAnimation();
        }
        if (ad.adObject instanceof com.facebook.ads.NativeAd) {
            ((com.facebook.ads.NativeAd) ad.adObject).registerViewForInteraction(this);
            return;
        }
        final RtbAd rtbAd = ad.adObject instanceof RtbAd ? (RtbAd) ad.adObject : null;
        final ServerAd offer = ad.adObject instanceof ServerAd ? (ServerAd) ad.adObject : null;
        // One listener serves both the container, or the card itself, and the CTA. On a click the
        // RTB ad's click runs first, then the offer's resolve request, then reportClick.
        View.OnClickListener click = v -> {
            if (rtbAd != null) {
                rtbAd.performClick();
            }
            // A server offer's click is resolved to its store link, which records it for install attribution.
            if (offer != null && !offer.getClickUrls(false).isEmpty()) {
                new ResolveRequest(offer.getClickUrls(false).get(0), offer.getOfferResolveTimeout(), new AdCallbacks.InstallRecordCallback(nativeAd)).start();
            }
            nativeAd.reportClick();
        };
        (containerView != null ? containerView : this).setOnClickListener(click);
        if (ctaView != null) {
            ctaView.setOnClickListener(click);
        }
        if (rtbAd != null) {
            // FrameLayout draws later children on top, so the choices badge, added last and pinned
            // top-end, sits over the content.
            addView(new RTBAdChoices(getContext(), rtbAd), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            // The RTB impression beacon goes out as soon as the ad is bound, before the card
            // reports its own impression.
            new RtbAd.ImpressionBeaconSender(rtbAd).run();
        }
        // The impression counts at bind time, not when the card first becomes visible.
        ad.reportImpression();
    }

    /** Loads a web image through the app's image loader, a local one directly. */
    private static void showImage(ImageView view, Uri uri) {
        // A URI without a scheme, such as a bare path, is ignored rather than loaded.
        if (view == null || uri == null || uri.getScheme() == null) {
            return;
        }
        // startsWith("http") covers both http and https. The two zeros mean no placeholder image
        // and no error image.
        if (uri.getScheme().startsWith("http")) {
            NetworkHolder.getImageLoader().get(uri.toString(), ImageLoader.getImageListener(view, 0, 0));
        } else {
            view.setImageURI(uri);
        }
    }

    /** Moves the view out of its old parent into this card. */
    private void addDetached(View view) {
        // The view is detached first because addView throws IllegalStateException for a view that
        // still has a parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static void setText(TextView view, String text) {
        if (view != null && text != null) {
            view.setText(text);
        }
    }
}
