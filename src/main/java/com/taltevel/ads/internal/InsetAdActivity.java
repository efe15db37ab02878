/*
 * Shows one native ad in its own activity for the page id given in the "PAGEID" extra, and reports
 * shown and closed events to a listener passed in through the shared memory cache under the key
 * "listener". onCreate builds the ad view and calls onAdShown only when the extra is present, an
 * ad comes back, and that ad passes both filters; in every other case it finishes at once.
 * finish() reports onAdClosed, so a listener picked up before the filter sees a close even when
 * nothing was shown. onDestroy removes the cached listener and schedules the ad for destruction.
 */
package com.taltevel.ads.internal;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.pslocker.AdItem;
import com.zenralix.pslocker.AdProvider;
import com.zenralix.pslocker.AdTypeChecker;
import com.zenralix.pslocker.AppUtils;
import com.zenralix.pslocker.FullScreenAdListener;
import com.zenralix.pslocker.MemoryCache;
import com.zenralix.pslocker.R;
import com.taltevel.ads.formats.VNativeAdView;

public class InsetAdActivity extends Activity {
    /**
     * Holds the ad being displayed, so that onDestroy can release it. It stays null when onCreate
     * finishes early.
     */
    private AdItem adHolder;
    private FrameLayout adRoot;

    private FullScreenAdListener adListener;

    private int pageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.inset_layout);

        if (getIntent().hasExtra("PAGEID")) {

            // The listener is read before the ad is fetched, so the filtered-ad path at the
            // finish() below still reports onAdClosed. The missing-extra path never sets a
            // listener.
            Object cached = MemoryCache.InstanceHolder.INSTANCE.getCached("listener");
            if (cached instanceof FullScreenAdListener) {
                adListener = (FullScreenAdListener) cached;
            }

            // The default of 0 is never used here, because hasExtra was already checked.
            pageId = getIntent().getIntExtra("PAGEID", 0);
            AdItem ad = AdProvider.fetchAd(this, pageId);
            // ads of the listed types, and ads flagged by the checker, are not shown here
            if (ad != null
                    && !(ad.source == 11 || ad.source == 25 || ad.source == 17 || ad.source == 20
                    || ad.source == 22 || ad.source == 18 || ad.source == 13)
                    && !AdTypeChecker.isFullScreen(ad)) {
                adHolder = ad;
                adRoot = (FrameLayout) findViewById(R.id.ad_root);

                // Pushes the ad container 56dp down from the top. The cast only works while the
                // container's parent is a FrameLayout.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adRoot.getLayoutParams();
                params.topMargin = AppUtils.dpToPx(this, 56);
                adRoot.setLayoutParams(params);

                AppCompatImageView closeView = (AppCompatImageView) findViewById(R.id.btn_delete);
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing through finish() means the close button also sends onAdClosed.
                        finish();
                    }
                });

                final AdItem nativeItem = adHolder;
                final int screenWidth = getResources().getDisplayMetrics().widthPixels;

                ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.inset_ad_layout, null);
                TextView mTitle = (TextView) viewGroup.findViewById(R.id.middle_ad_name);
                TextView mContent = (TextView) viewGroup.findViewById(R.id.middle_ad_desc);
                TextView mCallToAction = (TextView) viewGroup.findViewById(R.id.middle_ad_action);
                TextView mSkinRec = (TextView) viewGroup.findViewById(R.id.skin_rec);
                ImageView mThumbnail = (ImageView) viewGroup.findViewById(R.id.middle_ad_cover);
                View mHintLine = viewGroup.findViewById(R.id.inset_top_line);;

                final ViewGroup.LayoutParams layoutParams = mThumbnail.getLayoutParams();
                // The thumbnail size comes from the screen width: the width is the screen width
                // minus 24dp, and the height is 56% of the screen width plus 16dp. For example,
                // 1080px at density 3 gives a width of 1080-72=1008 and a height of 48+604=652.
                layoutParams.width = screenWidth - AppUtils.dpToPx(this, 24);
                layoutParams.height = AppUtils.dpToPx(this, 16) + (int)(screenWidth * 0.56f);
                mThumbnail.setLayoutParams(layoutParams);

                // Each child view is handed to VNativeAdView before setNativeAd is called with the
                // item.
                VNativeAdView nativeAdView = new VNativeAdView(this);
                nativeAdView.withContainerView(viewGroup);
                nativeAdView.withTitleView(mTitle);
                nativeAdView.withSubTitleView(mSkinRec);
                nativeAdView.withBodyView(mContent);
                nativeAdView.withCtaView(mCallToAction);
                nativeAdView.withImageView(mThumbnail);
                nativeAdView.setNativeAd(nativeItem);

                mHintLine.setVisibility(View.VISIBLE);
                adRoot.addView(nativeAdView);

                // onAdShown fires only after the ad view has been added to the container.
                if(adListener != null){
                    adListener.onAdShown();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Every call reports onAdClosed after the activity finishes, so two finish() calls would
        // report two closes.
        super.finish();
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    /**
     * The empty body swallows the back key, which leaves the close button as the way to leave the
     * screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whether or not an ad was shown, so a later instance cannot pick up this instance's
        // listener from the cache.
        MemoryCache.InstanceHolder.INSTANCE.removeCached("listener");

        if(adHolder != null) {
            adHolder.scheduleDestroy();
        }
        adHolder = null;
    }
}
