/*
 * Shows the lock screen as a full-screen system overlay that holds a three-page pager: the unlock
 * page at index 0, the main lock view at 1 and the notification center at 2. startFloatWindow
 * keeps one static instance: it builds and shows the window on the first call, then forwards every
 * intent to onNewIntent. onCreateView builds the pages, sets up the pager and registers a
 * call-state listener, which hides the window while a call rings and shows it again on idle.
 * Settling on page 0 calls finish, which runs the full hide: unregister, clear the instance, stop
 * the service, then ask KeyguardDismissActivity to launch.
 */
package com.zenralix.parallel.screenlock;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zenralix.parallel.service.LockScreenFloatWindowService;
import com.zenralix.parallel.widgets.BaseFloatWindow;
import com.zenralix.pslocker.PagerTouchListener;
import com.zenralix.pslocker.AttributionReporter;
import com.zenralix.pslocker.BaseFragment;
import com.zenralix.pslocker.LockScreenView;
import com.zenralix.pslocker.NotificationCenterPage;
import com.zenralix.pslocker.PageHost;
import com.zenralix.pslocker.R;
import com.zenralix.pslocker.UnlockPage;

public final class LockScreenFloatWindowImpl extends BaseFloatWindow implements ViewPager.OnPageChangeListener,
        View.OnSystemUiVisibilityChangeListener, PageHost {
    /**
     * The single live window; it is null before the first startFloatWindow and again after hide,
     * so the next start builds a new one.
     */
    private static LockScreenFloatWindowImpl sLockScreenFloatWindowImpl;

    /**
     * The array order fixes the pager positions, since the adapter shows the views in this order;
     * resetDefaultPage and onPageScrollStateChanged depend on indices 0, 1 and 2 meaning unlock,
     * lock view and notification center.
     */
    private final BaseFragment[] pages;
    private SwipeViewPager mViewPager;
    private PagerTouchListener mAdTouchListener;

    /**
     * True from registration until the first IDLE report arrives, so that report does not call
     * moveToForeground on a window that is already showing.
     */
    private boolean mFirstCall;
    private final PhoneStateListener lsPhoneStateListener;

    public LockScreenFloatWindowImpl(Context context) {
        super(context);
        pages = new BaseFragment[] {
                new UnlockPage(this),
                new LockScreenView(this),
                new NotificationCenterPage(this), };
        // Ringing calls moveToBackground; an idle report after the first calls moveToForeground;
        // OFFHOOK is ignored. For example, ring hides the window, answering leaves it hidden, and
        // hanging up (IDLE) shows it again.
        lsPhoneStateListener = new PhoneStateListener() {
            @Override
            public final void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (LockScreenFloatWindowImpl.this.mFirstCall) {
                        LockScreenFloatWindowImpl.this.mFirstCall = false;
                    } else {
                        moveToForeground();
                    }
                } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                    moveToBackground();
                }
            }
        };
    }

    /**
     * A second call while the window exists does not build a new one; it only passes the intent
     * on.
     */
    public static void startFloatWindow(Context context, final Intent intent) {
        if (sLockScreenFloatWindowImpl == null) {
            sLockScreenFloatWindowImpl = new LockScreenFloatWindowImpl(context);
            sLockScreenFloatWindowImpl.show();
        }
        sLockScreenFloatWindowImpl.onNewIntent(intent);

    }

    /**
     * The intent is handled in a Runnable posted to the root view, so it runs on that view's
     * thread after layout. If there is no root view yet, the intent is dropped.
     */
    private void onNewIntent(final Intent intent) {
        if (getAddRootView() != null) {
            getAddRootView().post(new Runnable() {
                @Override
                public final void run() {
                    String action = intent.getAction();
                    // Only screen-on and screen-off actions are acted on; any other action does
                    // nothing.
                    if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        dispatchOnResume();
                    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        dispatchOnPause();
                    }
                }
            });
        }
    }

    @Override
    public final synchronized void show() {
        super.show();
        dispatchOnCreate();
    }

    /**
     * Unregistering the call listener first stops a later IDLE report from calling
     * moveToForeground and reshowing a window that is being torn down.
     */
    @Override
    public final void hide() {
        TelephonyManager mTelephonyManager = (TelephonyManager) getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(lsPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        dispatchOnPause();
        dispatchOnDestroy();
        // Cleared before the window goes away, so a startFloatWindow that comes during or after
        // this hide builds a fresh instance.
        sLockScreenFloatWindowImpl = null;
        LockScreenFloatWindowService.stopFloatWindowService(getContext());
        super.hide();
        // new Handler() binds to the calling thread's Looper, so hide must run on a thread that
        // has one. The 200 ms delay lets the keyguard check run after the overlay has been
        // removed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyguardDismissActivity.launchIfLocked(getContext());
            }
        }, 200);
    }

    /**
     * Unlike hide, this keeps the listener, the static instance and the service, so
     * moveToForeground can bring back the same window and pages.
     */
    private void moveToBackground() {
        dispatchOnPause();
        super.hide();
    }

    private void moveToForeground() {
        dispatchOnResume();
        super.show();
    }

    /**
     * Reapplies the immersive flags when SYSTEM_UI_FLAG_HIDE_NAVIGATION is clear in the root's
     * current visibility.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        final View contentView = getAddRootView();
        if ((contentView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        final FrameLayout root = new FrameLayout(getContext());
        final View toAdd = inflater.inflate(R.layout.activity_lockscreen, null);
        root.addView(toAdd);
        // Immersive flags are set only when the device has neither a hardware menu key nor a back
        // key. They are posted so they apply once the root is attached, and the visibility
        // listener applies them again when the navigation bar comes back.
        boolean hasMenuKey = ViewConfiguration.get(getContext()).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (!hasMenuKey && !hasBackKey) {
            root.setOnSystemUiVisibilityChangeListener(this);
            root.post(new Runnable() {
                public void run() {
                    root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            });
        }
        // Loading the wallpaper can throw or run out of memory on a large image. Both are caught
        // so the window still builds, only without a background.
        try {
            final Drawable wallpaperDrawable = WallpaperManager.getInstance(getContext()).getDrawable();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                root.setBackground(wallpaperDrawable);
            } else {
                //noinspection deprecation
                root.setBackgroundDrawable(wallpaperDrawable);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        mAdTouchListener = new PagerTouchListener(this);
        // The layout must contain a SwipeViewPager with id svp, or the cast fails.
        mViewPager = (SwipeViewPager) toAdd.findViewById(R.id.svp);
        mViewPager.setOnTouchListener(mAdTouchListener);
        // With a limit of 3 and only 3 pages, every page view stays attached, so destroyItem is
        // not normally reached while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(this);
        // Page views are built before the adapter is set, because the adapter only takes a
        // finished array. Activity-created and resume are dispatched in that order before the
        // pager shows anything.
        final View[] pageViews = dispatchOnCreateView(inflater);
        dispatchOnActivityCreated();
        dispatchOnResume();
        // Set before listen(), which may report the current state at once, so the first report
        // from this registration is the one that gets skipped.
        mFirstCall = true;
        TelephonyManager mTelephonyManager = (TelephonyManager) getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(lsPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        ViewsPagerAdapter adapter = new ViewsPagerAdapter(pageViews);
        mViewPager.setAdapter(adapter);
        // Called after setAdapter, so position 1 exists when it is selected.
        resetDefaultPage();
        AttributionReporter.trackEventPairs("event_lockscreen_display", new Pair<>("type", "FloatWindow"));
        return root;
    }

    private void dispatchOnCreate() {
    }

    /**
     * Each page gets a null container and a null saved state. ret[i] holds page i's view, which
     * matches the adapter position.
     */
    private View[] dispatchOnCreateView(LayoutInflater inflater) {
        final int length = pages.length;
        final View[] ret = new View[length];
        for (int i = 0; i < length; i++) {
            ret[i] = pages[i].onCreateView(inflater, null, null);
        }
        return ret;
    }

    public final void dispatchOnActivityCreated() {
        final int length = pages.length;
        for (int i = 0; i < length; i++) {
            pages[i].onActivityCreated(null);
        }
    }

    public final void dispatchOnResume() {
        final int length = pages.length;
        for (int i = 0; i < length; i++) {
            pages[i].onResume();
        }
    }

    private void dispatchOnPause() {
    }

    private void dispatchOnDestroy() {
        final int length = pages.length;
        for (int i = 0; i < length; i++) {
            pages[i].onDestroy();
        }
    }

    @Override
    public WindowManager.LayoutParams onCreateLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Shows over the keyguard and asks the system to dismiss it, draws the wallpaper behind,
        // and covers the whole screen. TYPE_SYSTEM_ERROR puts the window above ordinary app
        // windows.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        return params;
    }

    /**
     * Maps each position straight into the views array. The view itself is returned as the page
     * key, so isViewFromObject is a plain identity check.
     */
    static final class ViewsPagerAdapter extends PagerAdapter {
        private final View[] views;

        ViewsPagerAdapter(View[] views) {
            this.views = views;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            final View view = views[position];
            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public final int getCount() {
            return this.views.length;
        }

        @Override
        public final boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * Index 1 is LockScreenView, so the lock screen always opens on the middle page.
     */
    private void resetDefaultPage() {
        mViewPager.setCurrentItem(1);
    }

    /**
     * Acts only once scrolling has settled. Page 0 reports the slide and finishes (a full hide),
     * page 2 only reports it, and page 1 does nothing.
     */
    @Override
    public final void onPageScrollStateChanged(final int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            switch (mViewPager.getCurrentItem()) {
                case 0:
                    AttributionReporter.trackEventPairs("event_lockscreen_page_slide", new Pair<>("source", "slide_to_unlock"));
                    finish();
                    break;
                case 2:
                    AttributionReporter.trackEventPairs("event_lockscreen_page_slide", new Pair<>("source", "slide_to_ps"));
                    break;
            }
        }
    }

    /**
     * Swiping is turned off while page 0 is selected and back on for pages 1 and 2; SwipeViewPager
     * then ignores touches until it is re-enabled.
     */
    @Override
    public final void onPageSelected(int position) {
        final boolean locked = position == 0;
        mViewPager.setSwipeEnable(!locked);
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final PagerTouchListener getAdTouchListener() {
        return mAdTouchListener;
    }

    public final boolean isFloatWindowMode() {
        return true;
    }

    @Override
    public final Context getContext() {
        return super.getContext();
    }

    /**
     * Finishing is the full hide, not moveToBackground, so the listener, the instance and the
     * service are all released.
     */
    @Override
    public final void finish() {
        hide();
    }
}
