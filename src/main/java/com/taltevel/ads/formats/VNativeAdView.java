package com.taltevel.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.pslocker.AdAdapterRegistry;
import com.zenralix.pslocker.AdItem;
import com.zenralix.pslocker.AdViewBinder;

/**
 * The ad card: shows an AdItem in the views given through the with… calls, and reports its
 * impression and clicks. An extension's binder draws its own sources; a network view (AdMob)
 * fills the card; the Facebook SDK tracks its ad itself; for the other sources the card reports
 * through AdItem.reportImpression and reportClick.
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
    private int imageWidth;
    private int imageHeight;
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
        AdViewBinder binder = AdAdapterRegistry.instance.getViewBinder(ad.source);
        if (binder != null) {
            binder.bindView(this, ad);
            return;
        }
        if (ad.adObject instanceof View) {
            addDetached((View) ad.adObject);
            return;
        }
        if (containerView != null) {
            addDetached(containerView);
        }
        setText(titleView, ad.headline);
        setText(subTitleView, ad.tag);
        setText(bodyView, ad.body);
        setText(ctaView, ad.callToAction);
        if (iconView != null && ad.iconUri != null) {
            iconView.setImageURI(ad.iconUri);
        }
        if (imageView != null) {
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            if (lp != null && imageWidth > 0) lp.width = imageWidth;
            if (lp != null && imageHeight > 0) lp.height = imageHeight;
            if (ad.imageUri != null) {
                imageView.setImageURI(ad.imageUri);
            }
        }
        if (mediaView != null) {
            mediaView.setNativeAd(ad.adObject);
        }
        if (shimmerLayout != null) {
            shimmerLayout.startShimmerAnimation();
        }
        if (ad.adObject instanceof com.facebook.ads.NativeAd) {
            ((com.facebook.ads.NativeAd) ad.adObject).registerViewForInteraction(this);
            return;
        }
        View clickTarget = containerView != null ? containerView : this;
        clickTarget.setOnClickListener(v -> nativeAd.reportClick());
        if (ctaView != null) {
            ctaView.setOnClickListener(v -> nativeAd.reportClick());
        }
        ad.reportImpression();
    }

    /** Moves the view out of its old parent into this card. */
    private void addDetached(View view) {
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
