/*
 * Shows one overlay view added straight to the WindowManager and takes it away again, with
 * optional animations and key handling. Subclasses supply the view and its layout params. show()
 * creates both on first use, adds the view, starts the show animator on the first pre-draw,
 * listens for the system-dialog close broadcast and sets up the Back key. hide() stops listening,
 * runs the hide animator or removes the view at once, and calls onWindowDismiss. The X and Y
 * properties let an animator move the window through setX/setY, which clamp each value and push
 * the params to the WindowManager.
 */
package com.zenralix.parallel.widgets;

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
import android.view.animation.Animation;

import com.zenralix.parallel.utility.EscapeProguard;
import com.zenralix.pslocker.R;

public abstract class BaseFloatWindow implements View.OnKeyListener, EscapeProguard {

    /**
     * Animators read and write through getX/setX, so each frame is clamped to the screen width and
     * applied with updateViewLayout. It needs layoutParams set, either by show() or by
     * updateLayoutParams.
     */
    public static final Property<BaseFloatWindow, Float> X = new Property<BaseFloatWindow, Float>(
            Float.class, "x") {
        @Override
        public Float get(BaseFloatWindow object) {
            return object.getX();
        }

        @Override
        public void set(BaseFloatWindow object, Float value) {
            object.setX(value);
        }
    };
    /**
     * Same as X but for the vertical position, clamped to the screen height.
     */
    public static final Property<BaseFloatWindow, Float> Y = new Property<BaseFloatWindow, Float>(
            Float.class, "y") {
        @Override
        public Float get(BaseFloatWindow object) {
            return object.getY();
        }

        @Override
        public void set(BaseFloatWindow object, Float value) {
            object.setY(value);
        }
    };
    protected DisplayMetrics displayMetrics;
    /**
     * Set true only at the end of a successful show(). hide() clears it before any hide animation
     * runs, so isShowing() is already false while that animation plays.
     */
    private boolean isShown = false;
    private WindowManager windowManager;
    private View contentView;
    /**
     * Created once by onCreateLayoutParams and kept across hide and show cycles, so a position set
     * with setX/setY is still in effect the next time the window shows.
     */
    private WindowManager.LayoutParams layoutParams;
    private final LayoutInflater mInflater;
    private OnViewStartDrawListener onViewStartDrawListener;
    private FloatWindowDismissListener listener;
    private Context context;
    private boolean enableBackEvent;
    private boolean enableHomeEvent;
    private boolean enableRecentEvent;
    /**
     * The hide animation in progress, if any. Its end callback sets this back to null, and show()
     * ends it early.
     */
    private Animator hideAnimator;
    /**
     * Home and Recent are heard only while shown, because show() registers this receiver and
     * hide() unregisters it. The "reason" extra is matched against the two strings; any other
     * reason is ignored, and so is a matching reason whose flag is off.
     */
    private final BroadcastReceiver homeListenerReceiver = new BroadcastReceiver() {
        final String reasonExtra = "reason";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(reasonExtra);
                if (homeKeyReason.equals(reason)) {// 短按Home键
                    if (enableHomeEvent) {
                        // The hook runs while isShown is still true, and hide() runs after it.
                        onHomePressed();
                        hide();
                    }
                } else if (recentAppsReason.equals(reason)) {
                    if (enableRecentEvent) {
                        onRecentPressed();
                        hide();
                    }
                }
            }
        }
    };

    /**
     * context is stored before the inflater is built because buildTheme() reads it. buildTheme()
     * runs from this constructor, so a subclass override runs before that subclass's own fields
     * are initialized.
     */
    public BaseFloatWindow(final Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mInflater = LayoutInflater.from(buildTheme());
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The event is handled only on ACTION_UP, so the matching down event gets false and passes
        // on. Returning false also lets Back through when enableBackEvent is off.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (enableBackEvent) {
                onBackPressed();
                hide();
                return true;
            }
        }
        return false;
    }

    public abstract WindowManager.LayoutParams onCreateLayoutParams();

    public abstract View onCreateView(LayoutInflater inflater);

    /**
     * The view is built once and reused by later show() calls; hide() keeps the reference.
     */
    private void ensureView() {
        if (contentView == null) {
            contentView = onCreateView(mInflater);
        }
    }

    public ContextThemeWrapper buildTheme() {
        return new ContextThemeWrapper(context, R.style.Theme_PM);
    }

    /**
     * The params are always stored. They reach the WindowManager only when the view is attached,
     * which means it has a window token. Any exception from updateViewLayout is dropped, and the
     * stored params stay in place.
     */
    public void updateLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        if (this.layoutParams != null && contentView != null && contentView.getWindowToken() != null) {
            try {
                windowManager.updateViewLayout(contentView, this.layoutParams);
            } catch (Exception e) {
            }
        } else {
            String.format("updateViewLayout() failed ;params:%s contentView:%s  token:%s",
                    this.layoutParams, contentView,
                    (contentView != null) ? contentView.getWindowToken() : null);
        }
    }

    public void setOnViewStartDrawListener(
            OnViewStartDrawListener onViewStartDrawListener) {
        this.onViewStartDrawListener = onViewStartDrawListener;
    }

    public void setFloatWindowDismissListener(
            FloatWindowDismissListener listener) {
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

    public synchronized void show() {
        // A second show() while already shown does nothing.
        if (isShown) {
            // already shown
            return;
        }
        try {
            // A hide animation still running ends now, so its removal comes before the new add.
            if (hideAnimator != null) {
                hideAnimator.end();
            }
            ensureView();
            if (layoutParams == null) {
                // Only the first show asks the subclass for params. Later shows reuse the stored
                // ones, including any position changed since.
                layoutParams = onCreateLayoutParams();
            }
            final View rootView = getAddRootView();
            // The show animator is created at the first pre-draw, after layout, so it can read the
            // view's measured size.
            final Runnable animationRunnable = new Runnable() {

                @Override
                public void run() {
                    Animator animator = createWindowShowAnimator();
                    if (animator != null) {
                        animator.start();
                    }
                }
            };
            windowManager.addView(rootView, layoutParams);
            // Attached once addView succeeded, still before the window's first draw pass, so a
            // failed show leaves no listener behind.
            onViewPreDrawCallback(rootView, animationRunnable);

            onViewPreDrawCallback(rootView, new Runnable() {
                @Override
                public void run() {
                    if (onViewStartDrawListener != null) {
                    }
                }
            });
            // If any step above throws, the catch resets this to false.
            isShown = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(homeListenerReceiver, filter);
            // setEnableBackEvent(true) below applies focusability and focus now that the view
            // exists. Without focus, the listener set here gets no Back key.
            rootView.setOnKeyListener(BaseFloatWindow.this);
            if (enableBackEvent) {
                setEnableBackEvent(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isShown = false;
        }
    }

    /**
     * Does nothing when the window is not shown.
     */
    public void hide() {
        if (isShown) {
            try {
                // Clearing the flag first lets a show() during the hide animation go ahead. That
                // show() ends the animator, which removes the view before the new add.
                isShown = false;
                context.unregisterReceiver(homeListenerReceiver);
                final Animator animator = hideAnimator = createWindowHideAnimator();
                if (animator != null) {
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The listener removes itself, so if createWindowHideAnimator hands
                            // back the same Animator again, the listeners do not pile up.
                            animator.removeListener(this);
                            hideAnimator = null;
                            // The view stays attached until the animation finishes or is ended by
                            // show().
                            windowManager.removeView(BaseFloatWindow.this.getAddRootView());
                        }
                    });
                    animator.start();
                } else {
                    windowManager.removeView(BaseFloatWindow.this.getAddRootView());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This runs straight away, in finally, even while the hide animation is still
                // playing and even when removal threw.
                onWindowDismiss(this);
                if (listener != null) {
                }
            }
        }
    }

    /**
     * Fires the dismiss hook without hiding the window.
     */
    protected void performWindowDismiss() {
        onWindowDismiss(this);
    }

    public void onWindowDismiss(BaseFloatWindow window) {

    }

    /**
     * Focus is required for the root view to receive the Back key. If the view has not been
     * created yet, only the flag is stored, and show() applies it.
     */
    public BaseFloatWindow setEnableBackEvent(boolean enable) {
        enableBackEvent = enable;
        final View rootView = getAddRootView();
        if (rootView != null) {
            rootView.setFocusable(enable);
            rootView.setFocusableInTouchMode(enable);
            rootView.setOnKeyListener(enable ? this : null);
            if (enable) {
                rootView.requestFocus();
            }
        }
        return this;
    }

    /**
     * Only stores the flag. The receiver reads it when a broadcast arrives.
     */
    public BaseFloatWindow setEnableHomeEvent(boolean enable) {
        enableHomeEvent = enable;
        return this;
    }

    public BaseFloatWindow setEnableRecentEvent(boolean enable) {
        enableRecentEvent = enable;
        return this;
    }

    /**
     * The Back, Home and Recent hooks each run just before hide().
     */
    public void onBackPressed() {

    }

    public void onHomePressed() {

    }

    public void onRecentPressed() {

    }

    /**
     * A null return means no show animation.
     */
    public Animator createWindowShowAnimator() {
        return null;
    }

    /**
     * A null return makes hide() remove the view at once.
     */
    public Animator createWindowHideAnimator() {
        return null;
    }

    public void setX(float x) {
        // The float is truncated toward zero and then clamped to [0, widthPixels]. For example,
        // -12.7 gives -12 and then 0, and 5000 on a 1080-pixel-wide screen gives 1080.
        layoutParams.x = clampRange((int) x, 0, displayMetrics.widthPixels);
        updateLayoutParams(layoutParams);
    }

    public float getX() {
        // layoutParams must exist here, or this throws NullPointerException.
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
     * Does nothing while hidden, whereas setX/setY called directly still update the stored params.
     */
    public void updatePosition(float x, float y) {
        if (isShowing()) {
            setX(x);
            setY(y);
        }
    }

    /**
     * For MATCH_PARENT and WRAP_CONTENT, the measured view width is used,
     * which is 0 before layout. Returns 0 if no params exist.
     */
    public int getWidth() {
        int width = 0;
        if (layoutParams != null) {
            if (layoutParams.width == WindowManager.LayoutParams.MATCH_PARENT || layoutParams.width == WindowManager.LayoutParams.WRAP_CONTENT) {
                View rootView = getAddRootView();
                if (rootView != null) {
                    width = rootView.getWidth();
                }
            } else {
                width = layoutParams.width;
            }
        }

        return width;
    }

    /**
     * Follows the same rules as getWidth, applied to height.
     */
    public int getHeight() {
        int height = 0;
        if (layoutParams != null) {
            if (layoutParams.height == WindowManager.LayoutParams.MATCH_PARENT || layoutParams.height == WindowManager.LayoutParams.WRAP_CONTENT) {
                View rootView = getAddRootView();
                if (rootView != null) {
                    height = rootView.getHeight();
                }
            } else {
                height = layoutParams.height;
            }
        }

        return height;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /**
     * A listener for view Animations whose three callbacks do nothing.
     */
    class AnimationListenerAdapter implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }


        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    /**
     * The listener is one-shot: it removes itself on the first pre-draw, so the runnable runs
     * once. Returning true lets that draw go ahead. A null rootView attaches nothing.
     */
    public void onViewPreDrawCallback(final View rootView, final Runnable runnable) {
        if (rootView != null) {
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (runnable != null) {
                        runnable.run();
                    }
                    return true;

                }
            });
        }
    }

    public static int clampRange(int value, int minValue, int maxValue) {
        // The max is applied first, then the min. For example, clampRange(-5, 0, 1080) gives 0,
        // and clampRange(2000, 0, 1080) gives 1080.
        return Math.min(Math.max(value, minValue), maxValue);
    }

    public interface WindowButtonClickListener {
    }

    public interface OnViewStartDrawListener {
    }

    public interface FloatWindowDismissListener {
    }

}
