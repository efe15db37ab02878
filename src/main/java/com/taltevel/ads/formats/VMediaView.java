/*
 * Holds a Facebook and an AdMob media view inside a FrameLayout and shows the one that matches the
 * ad object given to setNativeAd. Every constructor creates both children once, and setNativeAd
 * swaps which one is attached. The getters return those same child instances.
 */
package com.taltevel.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class VMediaView extends FrameLayout {
    private com.facebook.ads.MediaView fbMediaView;
    private com.google.android.gms.ads.formats.MediaView admobMediaView;
    private Object nativeAd;

    public VMediaView(Context context) {
        super(context);

        initView();
    }

    public VMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public VMediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Both views are created whatever ad type arrives later.
     */
    private void initView() {
        fbMediaView = new com.facebook.ads.MediaView(getContext());
        admobMediaView = new com.google.android.gms.ads.formats.MediaView(getContext());
    }

    public void setNativeAd(Object adObject) {
        this.nativeAd = adObject;
        // Any other ad object, or null, leaves the frame empty.
        removeAllViews();
        if (this.nativeAd instanceof NativeAd) {
            removeAllViews();
            addView(fbMediaView);
            // Only the Facebook view is given the ad here; the AdMob view is only attached.
            fbMediaView.setNativeAd(((NativeAd) this.nativeAd));
        } else if (this.nativeAd instanceof NativeAppInstallAd || this.nativeAd instanceof NativeContentAd) {
            removeAllViews();
            addView(admobMediaView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    public com.facebook.ads.MediaView getFbMediaView() {
        return fbMediaView;
    }

    public com.google.android.gms.ads.formats.MediaView getAdmobMediaView() {
        return admobMediaView;
    }
}
