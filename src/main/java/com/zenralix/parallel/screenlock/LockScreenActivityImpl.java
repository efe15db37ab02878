/*
 * Hosts three page objects and drives their lifecycle by hand. onCreate builds each page's view,
 * calls onActivityCreated on every page, hands the views to the pager and opens on page 1.
 * onResume, onStop and onDestroy forward to each page in array order. The pager listener turns
 * swiping off on page 0 and finishes the activity once the pager settles there. The single touch
 * listener set on the pager is also the one getAdTouchListener returns.
 */
package com.zenralix.parallel.screenlock;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.zenralix.pslocker.PagerTouchListener;
import com.zenralix.pslocker.BaseFragment;
import com.zenralix.pslocker.LockScreenActivity;
import com.zenralix.pslocker.LockScreenView;
import com.zenralix.pslocker.NotificationCenterPage;
import com.zenralix.pslocker.R;
import com.zenralix.pslocker.UnlockPage;

/**
 * The lock screen as a full-screen activity over the keyguard, used when the float window can't
 * be shown. It shows the float window's three pages and is their context; settling on page 0
 * finishes it.
 */
public final class LockScreenActivityImpl extends Activity implements LockScreenActivity, ViewPager.OnPageChangeListener {
    /**
     * The array order is the pager order, with the unlock page at 0. The pages are built while the
     * activity is constructed, before onCreate, so their constructors run before any content view
     * exists.
     */
    private final BaseFragment[] pages = {new UnlockPage(this), new LockScreenView(this), new NotificationCenterPage(this)};
    private PagerTouchListener adTouchListener;
    private SwipeViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lockscreen);
        // Created after setContentView. The same instance goes on the pager and is returned by
        // getAdTouchListener.
        adTouchListener = new PagerTouchListener(this);
        viewPager = (SwipeViewPager) findViewById(R.id.svp);
        viewPager.setOnTouchListener(adTouchListener);
        // A limit of 3 with three pages keeps every page's view attached, so no page is rebuilt
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        View[] views = new View[pages.length];
        for (int i = 0; i < pages.length; i++) {
            // The null container means the views are inflated unattached; the adapter adds them to
            // the pager.
            views[i] = pages[i].onCreateView(getLayoutInflater(), null, savedInstanceState);
        }
        // A separate pass, so every page's view exists before any page's onActivityCreated runs.
        for (BaseFragment page : pages) {
            page.onActivityCreated(savedInstanceState);
        }
        viewPager.setAdapter(new LockScreenFloatWindowImpl.ViewsPagerAdapter(views));
        // Opening on page 1 puts the unlock page one swipe away.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyFullscreen();
        for (BaseFragment page : pages) {
            page.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (BaseFragment page : pages) {
            page.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The pages are torn down before super.onDestroy, while the activity is still intact.
        for (BaseFragment page : pages) {
            page.onDestroy();
        }
        super.onDestroy();
    }

    /** Hides the status and navigation bars again, for instance after a popup menu closed. */
    public void applyFullscreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The activity finishes only when the scroll comes to rest on page 0, not while a swipe
        // passes over it.
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager.getCurrentItem() == 0) {
            finish();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Swiping is turned off as soon as page 0 is selected, so the pager can't be dragged away
        // before the idle state finishes the activity.
        viewPager.setSwipeEnable(position != 0);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public PagerTouchListener getAdTouchListener() {
        return adTouchListener;
    }
}
