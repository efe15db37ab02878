/*
 * Manages a view shown as a floating window through WindowManager. Subclasses supply the view and
 * its layout params, and show() and hide() add and remove the view, optionally through enter and
 * exit animators. The content view is inflated once and reused across shows. Layout params are
 * created on the first show unless they were set earlier through updateLayoutParams, and setX,
 * setY and updatePosition then move the window within the screen. While the window is shown, a
 * receiver for ACTION_CLOSE_SYSTEM_DIALOGS hides it on home or recent-apps presses, and the key
 * listener hides it on back, each only when its flag is enabled.
 */
package com.taltevel.ads.internal.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;
import android.util.Property;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.taltevel.ads.internal.track.business.JSONConstants;

public abstract class BaseFloatWindow implements View.OnKeyListener, JSONConstants {
    /**
     * Guards show() and hide(), so the view is added and the receiver registered once per show,
     * and both are removed once per hide.
     */
    private boolean isShown = false;
    private View contentView;
    private Context context;
    private WindowManager windowManager;
    private final LayoutInflater mInflater;
    /**
     * All three event flags start false, so the window ignores back, home and recent-apps presses
     * until a setter enables them.
     */
    private boolean enableBackEvent;
    private boolean enableHomeEvent;
    private boolean enableRecentEvent;
    protected DisplayMetrics displayMetrics;

    public BaseFloatWindow(Context context) {
        this.context = context;

        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // buildTheme() runs inside this constructor, before any subclass field initialisers. An
        // override may therefore rely only on state set above, such as context.
        this.mInflater = LayoutInflater.from(buildTheme());
        this.displayMetrics = context.getResources().getDisplayMetrics();
    }

    public ContextThemeWrapper buildTheme() {
        return new ContextThemeWrapper(context, android.R.style.Theme);
    }

    public abstract View onCreateView(LayoutInflater inflater);

    /**
     * The view is inflated on first need and then kept, so later shows reuse the same instance.
     */
    private void ensureView() {
        if (contentView == null) {
            contentView = onCreateView(mInflater);
        }
    }

    /**
     * The params are always stored, even before the first show. They are pushed to WindowManager
     * only while the view is attached (it has a window token), and an exception from
     * updateViewLayout is swallowed.
     */
    public void updateLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        if (this.layoutParams != null && contentView != null) {
            if (contentView.getWindowToken() != null) {
                try {
                    windowManager.updateViewLayout(contentView, this.layoutParams);
                } catch (Exception e) {

                }

            }
        }
    }

    public void setOnViewStartDrawListener(DrawListener onViewStartDrawListener) {
        this.onViewStartDrawListener = onViewStartDrawListener;
    }

    public void setFloatWindowDismissListener(DismissListener listener) {
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public View getAddRootView() {
        return contentView;
    }

    public boolean isShowing() {
        return isShown;
    }

    /**
     * Order matters here. The view and params are created first. The pre-draw hook is registered
     * before addView, so the show animator is built on the first frame, after layout, when the
     * view already has its size.
     */
    public synchronized void show() {
        if (isShown) {
            return;
        }

        try {
            ensureView();

            if (layoutParams == null) {
                layoutParams = onCreateLayoutParams();
            }
            final View rootView = getAddRootView();
            onViewPreDrawCallback(rootView, new Runnable() {
                @Override
                public void run() {
                    final Animator showAnimator = createWindowShowAnimator();
                    if (showAnimator != null) {
                        showAnimator.start();
                    }
                }
            });

            // Any exception thrown from this point down reaches the catch, which leaves isShown
            // false.
            windowManager.addView(rootView, layoutParams);

            onViewPreDrawCallback(rootView, new Runnable() {
                @Override
                public void run() {
                    if (onViewStartDrawListener != null) {
                        DrawListener startDrawListener = onViewStartDrawListener;
                    }
                }
            });
            isShown = true;

            IntentFilter closeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(homeListenerReceiver, closeFilter);
            rootView.setOnKeyListener(this);
            // The key listener above is set on every show, but the focus the back key needs is
            // requested only when the flag is on.
            if (enableBackEvent) {
                setEnableBackEvent(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isShown = false;
        }
    }

    protected void performWindowDismiss() {
        onWindowDismiss(this);
    }

    public void onWindowDismiss(BaseFloatWindow baseFloatWindow) {

    }

    /**
     * isShown is cleared before anything else, so a second hide() returns at once.
     */
    public void hide() {
        if (!isShown) {
            return;
        }
        try {
            isShown = false;
            context.unregisterReceiver(homeListenerReceiver);

            Animator hideAnimator = createWindowHideAnimator();
            if (hideAnimator != null) {
                hideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener detaches itself, so the same animator cannot remove the
                        // view twice.
                        hideAnimator.removeListener(this);
                        windowManager.removeView(getAddRootView());
                    }
                });
                hideAnimator.start();
            } else {
                windowManager.removeView(getAddRootView());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // onWindowDismiss runs from finally, so it fires even when the removal threw.
            onWindowDismiss(this);

            if (listener != null) {

            }
        }

    }


    /**
     * Focus is required for the view to receive the back key at all. Before the first show, only
     * the flag is stored, and show() applies it.
     */
    public BaseFloatWindow setEnableBackEvent(boolean enableBackEvent) {
        this.enableBackEvent = enableBackEvent;
        View rootView = getAddRootView();
        if (rootView != null) {
            rootView.setFocusable(enableBackEvent);
            rootView.setFocusableInTouchMode(enableBackEvent);
            rootView.setOnKeyListener(enableBackEvent ? this : null);
            if (enableBackEvent)
                rootView.requestFocus();
        }
        return this;
    }

    public BaseFloatWindow setEnableHomeEvent(boolean enableHomeEvent) {
        this.enableHomeEvent = enableHomeEvent;
        return this;
    }

    public BaseFloatWindow setEnableRecentEvent(boolean enableRecentEvent) {
        this.enableRecentEvent = enableRecentEvent;
        return this;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (enableBackEvent) {
                onBackPressed();
                hide();
                return true;
            }
        }
        return false;
    }

    /**
     * Both animator hooks return null by default. In that case show() starts no animation and
     * hide() removes the view at once.
     */
    public Animator createWindowShowAnimator() {
        return null;
    }

    public Animator createWindowHideAnimator() {
        return null;
    }

    public void onBackPressed() {

    }

    public void onHomePressed() {

    }

    public void onRecentPressed() {

    }

    private WindowManager.LayoutParams layoutParams;
    private DrawListener onViewStartDrawListener;
    private DismissListener listener;

    public abstract WindowManager.LayoutParams onCreateLayoutParams();

    /**
     * A one-shot hook: the listener removes itself on its first pre-draw, so the action runs once.
     * Returning true lets that frame draw. If the view is null, the action never runs.
     */
    public void onViewPreDrawCallback(final View view, final Runnable action) {
        //消息绘制时立刻调用
        if (view != null) {
            view.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            view.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);
                            if (action != null) {
                                action.run();
                            }
                            return true;
                        }
                    });
        }
    }

    /**
     * Listens for system dialogs being closed, which happens when the home or recent apps key is pressed.
     */
    private final BroadcastReceiver homeListenerReceiver = new BroadcastReceiver() {

        final String SYSTEM_REASON = "reason";
        final String SYSTEM_HOME_KEY = "homekey";
        final String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // Each of the two reasons acts only when its flag is enabled. Any other reason, or
                // a missing one, is ignored.
                if (SYSTEM_HOME_KEY.equals(reason)) {
                    if (enableHomeEvent) {
                        onHomePressed();
                        hide();
                    }
                } else if (SYSTEM_RECENT_APPS.equals(reason)) {
                    //表示按了“最近应用任务”按钮
                    if (enableRecentEvent) {
                        onRecentPressed();
                        hide();
                    }
                }
            }
        }
    };


    /**
     * Needs non-null layoutParams, meaning after a show or an updateLayoutParams call. The float
     * is truncated and then clamped to the screen, so 12.9 becomes 12, -20 becomes 0, and 5000 on
     * a 1080px screen becomes 1080.
     */
    public void setX(float x) {
        layoutParams.x = clampRange((int) x, 0, displayMetrics.widthPixels);
        updateLayoutParams(layoutParams);
    }

    public float getX() {
        return layoutParams.x;
    }

    public void setY(float y) {
        layoutParams.y = clampRange((int) y, 0, displayMetrics.heightPixels);
        updateLayoutParams(layoutParams);
    }

    public float getY() {
        return layoutParams.y;
    }

    /**
     * When min is greater than max, the result is always max.
     */
    public static int clampRange(int target, int min, int max) {
        return Math.min(Math.max(target, min), max);
    }

    /**
     * Ignored while the window is hidden, so the params cannot be moved before a show.
     */
    public void updatePosition(float x, float y) {
        if (!isShowing()) return;
        setX(x);
        setY(y);
    }

    /**
     * An explicit width is returned as is. MATCH_PARENT and WRAP_CONTENT fall back to the view's
     * laid-out width, which is 0 before the first layout.
     */
    public int getWidth() {
        if (layoutParams == null) return 0;
        if (layoutParams.width == WindowManager.LayoutParams.MATCH_PARENT ||
                layoutParams.width == WindowManager.LayoutParams.WRAP_CONTENT) {
            View rootView = getAddRootView();
            if (rootView != null) {
                return rootView.getWidth();
            }
            return 0;
        }
        return layoutParams.width;
    }

    public int getHeight() {
        if (layoutParams == null) return 0;
        if (layoutParams.height == WindowManager.LayoutParams.MATCH_PARENT ||
                layoutParams.height == WindowManager.LayoutParams.WRAP_CONTENT) {
            View rootView = getAddRootView();
            if (rootView != null) {
                return rootView.getHeight();
            }
            return 0;
        }
        return layoutParams.height;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }


    /**
     * Lets an ObjectAnimator move the window. Each set goes through setX, which clamps the value
     * and pushes the params again.
     */
    public static final Property<BaseFloatWindow, Float> X
            = new Property(Float.class, "x") {
        @Override
        public Object get(Object object) {
            return ((BaseFloatWindow) object).getX();
        }

        @Override
        public void set(Object object, Object value) {
            ((BaseFloatWindow) object).setX((Float) value);
        }

    };

    public static final Property<BaseFloatWindow, Float> Y
            = new Property(Float.class, "y") {
        @Override
        public Object get(Object object) {
            return ((BaseFloatWindow) object).getY();
        }

        @Override
        public void set(Object object, Object value) {
            ((BaseFloatWindow) object).setY((Float) value);
        }
    };


    public static interface DrawListener {
    }

    public static interface DismissListener {
    }

}
