/*
 * A tip banner that floats at the top centre of the screen and slides in from above. onCreateView
 * inflates the tip layout, and onCreateLayoutParams gives a wrap-content, portrait window placed
 * at the top centre. The show and hide animators move the root view between one view-height above
 * and 0 over 500 ms. show(time) and show(tips, duration) display the window and post autoExit to
 * hide it after the given milliseconds, and hide() cancels that post first.
 */
package com.taltevel.ads.internal.helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenralix.parallel.widgets.BaseFloatWindow;
import com.zenralix.pslocker.R;
import com.zenralix.pslocker.AdSdk;

import java.lang.reflect.Field;

public class InterstitialAdTipsWindow extends BaseFloatWindow {
    private static final String TAG = "InterstitialAdTipsWindow";
    private static final int DURATION = 500;
    private FrameLayout mRootView;
    private TextView mTips;
    private Interpolator mFastOutSlowInInterpolator = new FastOutSlowInInterpolator();


    private Interpolator mDecelerateInterpolator = new DecelerateInterpolator();
    /**
     * Posted on the root view by show(int), so the banner hides itself when the delay runs out.
     */
    private Runnable autoExit = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Returns a new instance on every call, not a shared one.
     */
    public static InterstitialAdTipsWindow getInstance() {
        return new InterstitialAdTipsWindow();
    }

    public InterstitialAdTipsWindow() {
        // The window is built on the SDK's context, not an activity's, and the home and
        // recent-apps flags are turned on for every instance.
        super(AdSdk.getContext());
        setEnableHomeEvent(true);
        setEnableRecentEvent(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        mRootView = (FrameLayout) inflater.inflate(R.layout.interstitial_ad_tips, null);
        mTips = (TextView) mRootView.findViewById(R.id.app_exit_interstitial_ad_tips);
        return mRootView;
    }

    @Override
    public WindowManager.LayoutParams onCreateLayoutParams() {
        WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
        // 设置window type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            windowManagerParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            windowManagerParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_TOUCH_MODAL passes touches outside the banner on to the windows behind it.
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // 设置悬浮窗口长宽数据
        windowManagerParams.format = PixelFormat.RGBA_8888;
        windowManagerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        windowManagerParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        windowManagerParams.x = 0;
        windowManagerParams.y = 0;
        windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        disableWindowManagerUpdateAnimation(windowManagerParams);
        return windowManagerParams;
    }


    /**
     * mRootView is set only in onCreateView, so the postDelayed call relies on show() having
     * inflated the view. time is the delay in milliseconds.
     */
    public void show(int time) {
        show();
        setEnableBackEvent(true);
        mRootView.postDelayed(autoExit, time);

    }

    /**
     * The text is set after the window has been shown, so the banner briefly shows its layout's
     * default text before the new text appears.
     */
    public void show(String tips, int duration) {
        show(duration);
        mTips.setText(tips);
    }

    @Override
    public void hide() {
        // Cancelling here keeps an early hide from letting autoExit fire later. The null check
        // covers a hide before the view ever existed.
        if (mRootView != null) {
            mRootView.removeCallbacks(autoExit);
        }
        super.hide();
    }

    @Override
    public Animator createWindowShowAnimator() {
        // The slide distance is read when the animator is created, so a view that has not yet been
        // laid out slides 0px. A height of 120px animates from -120 to 0.
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(mRootView, View.TRANSLATION_Y, -mRootView.getHeight(), 0);
        showAnimator.setDuration(DURATION);
        showAnimator.setInterpolator(mDecelerateInterpolator);
        return showAnimator;
    }

    @Override
    public Animator createWindowHideAnimator() {
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(mRootView, View.TRANSLATION_Y, 0, -mRootView.getHeight());
        hideAnimator.setDuration(DURATION);
        hideAnimator.setInterpolator(mFastOutSlowInInterpolator);
        return hideAnimator;
    }

    /**
     * Sets the flag named in the code on the params' privateFlags field through reflection. Any
     * failure, such as a missing field, is ignored and the params are used unchanged.
     */
    private void disableWindowManagerUpdateAnimation(WindowManager.LayoutParams lp) {
        try {
            Field privateFlags = lp.getClass().getField("privateFlags");
            int mPrivateFlags = privateFlags.getInt(lp);
            int PRIVATE_FLAG_NO_MOVE_ANIMATION = 0x00000040;
            privateFlags.set(lp, mPrivateFlags | PRIVATE_FLAG_NO_MOVE_ANIMATION);
        } catch (Exception e) {
        }
    }

    @Override
    public ContextThemeWrapper buildTheme() {
        return new ContextThemeWrapper(getContext(), android.R.style.Theme);
    }

}
