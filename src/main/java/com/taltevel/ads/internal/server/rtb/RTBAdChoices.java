/*
 * Builds a small clickable AdChoices badge for one RtbAd. The constructor stores the ad and calls
 * initView at once. initView adds a 16dp icon loaded through the shared Volley image loader. It
 * also attaches a listener that opens the ad's AdChoices link in whatever app handles ACTION_VIEW.
 */
package com.taltevel.ads.internal.server.rtb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenralix.pslocker.NetworkHolder;
import com.zenralix.pslocker.RtbAd;
import com.android.volley.toolbox.ImageLoader;

public class RTBAdChoices extends RelativeLayout {

    private RtbAd mRTBAd;

    public RTBAdChoices(Context context, RtbAd rtbAd) {
        super(context);
        mRTBAd = rtbAd;
        initView();
    }


    private void initView() {
        // Both strings must be non-empty; otherwise nothing is added and setClick is skipped, so
        // the layout has no children and no click handler.
        if (!TextUtils.isEmpty(mRTBAd.getAdChoicesIcon()) && !TextUtils.isEmpty(mRTBAd.getAdChoicesLink())) {
            ImageView imageView = getImageView();
            imageView.setTag(mRTBAd.getAdChoicesIcon());
            // Passing 0 for both the default and error image means no placeholder is shown, and
            // the view stays blank until the bitmap arrives.
            NetworkHolder.getImageLoader().get(mRTBAd.getAdChoicesIcon().toString(), ImageLoader.
                    getImageListener(imageView,0,0));
            addView(imageView);
            setClick();
        }
    }


    private ImageView getImageView() {
        ImageView imageView = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(dip2pxInt(getContext(), 16), dip2pxInt(getContext(), 16));
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    private void setClick() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mRTBAd.getAdChoicesLink();
                try {
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // NEW_TASK lets the activity start even when the view's context is not an
                        // Activity; a failure such as no app handling the URL is caught below and
                        // only printed.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static int dip2pxInt(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 16dp at density 1.33
        // gives 21.28 + 0.5 = 21.78, cast to 21.
        return (int) (scale * dpValue + 0.5f);
    }
}
