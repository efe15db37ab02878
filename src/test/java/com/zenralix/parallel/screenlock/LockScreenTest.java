package com.zenralix.parallel.screenlock;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.zenralix.companion.CompanionProvider;
import com.zenralix.doubleagent.service.statusbar.DALockScreenStatusBarNotification;
import com.zenralix.parallel.service.LockScreenFloatWindowService;
import com.zenralix.parallel.service.LockScreenService;
import com.zenralix.pslocker.AnalyticsClient;
import com.zenralix.pslocker.ConfigPreferences;
import com.zenralix.pslocker.LockListSlipsTest;
import com.zenralix.pslocker.NetworkLayerTest;
import com.zenralix.pslocker.R;
import com.zenralix.pslocker.ServiceLocator;
import com.zenralix.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock screen from the screen-off broadcast to the unlock, as App starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperShadow.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<NotificationObserverService> observer;
    private Object adPolicy;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        adPolicy = LockListSlipsTest.adsOff(null);
        ConfigPreferences.getInstance().edit().clear().commit();
        ConfigPreferences.getInstance().putBoolean("smart_lock_switcher", true);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationObserverService.class).flattenToString());
        observer = Robolectric.buildService(NotificationObserverService.class).create();
        Robolectric.buildService(LockScreenService.class).create();
    }

    @After
    public void tearDown() {
        for (View view : new java.util.ArrayList<>(windows())) {
            slideToUnlock(view);
        }
        observer.destroy();
        LockListSlipsTest.adsOff(adPolicy);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private View screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(LockScreenFloatWindowService.class.getName())) {
                Robolectric.buildService(LockScreenFloatWindowService.class, started).create().startCommand(0, 1);
                ShadowLooper.idleMainLooper();
                return windows().get(0);
            }
        }
        return null;
    }

    private StatusBarNotification post(int id, String title, long when) {
        Notification n = new Notification.Builder(app).setContentTitle(title).setContentText("text " + id)
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        StatusBarNotification sbn = new StatusBarNotification("com.example.mail", "com.example.mail", id, null, 0, 0, 0, n,
                android.os.Process.myUserHandle(), when);
        shadowOf(observer.get()).addActiveNotification(sbn);
        observer.get().onNotificationPosted(sbn);
        ShadowLooper.idleMainLooper();
        return sbn;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void screenOffShowsLockViewWithTimeBatteryAndNewestNotificationFirst() throws Exception {
        View window = screenOff();
        assertNotNull(window);
        assertTrue(text(window, R.id.tv_time).matches("\\d\\d:\\d\\d"));
        assertFalse(text(window, R.id.tv_date).isEmpty());
        assertTrue(text(window, R.id.tv_charging).startsWith("Charging"));

        post(1, "Older", System.currentTimeMillis() - 60_000);
        post(2, "Newer", System.currentTimeMillis());
        RecyclerView list = (RecyclerView) window.findViewById(R.id.rv_list);
        layout(window);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Newer", text(list.getChildAt(0), R.id.tv_title));
        assertEquals("Older", text(list.getChildAt(1), R.id.tv_title));

        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        new File("target/lockscreen").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/lockscreen/lock-view.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
        ShadowLooper.idleMainLooper();
        assertEquals("Charging 42%", text(window, R.id.tv_charging));

        swipe(list, list.getChildAt(1), -700, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, observer.get().getActiveNotifications().length);
        assertEquals("Newer", text(list.getChildAt(0), R.id.tv_title));
    }

    private static void slideToUnlock(View window) {
        View pager = window.findViewById(R.id.svp);
        gesture(pager, pager.getWidth() * 0.1f, pager.getHeight() / 2f, pager.getWidth() * 0.8f, 0);
        pager.computeScroll(); // the last two frames of the settle animation
        pager.computeScroll();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    static void swipe(View target, View row, float dx, float dy) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        int[] origin = new int[2];
        target.getLocationInWindow(origin);
        gesture(target, at[0] - origin[0] + row.getWidth() * 0.8f, at[1] - origin[1] + row.getHeight() / 2f, dx, dy);
    }

    static void gesture(View target, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void settlingOnUnlockPageRemovesWindowAndDismissesLockedKeyguard() {
        View window = screenOff();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        slideToUnlock(window);
        assertTrue(windows().isEmpty());
        assertEquals(KeyguardDismissActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A long drag from the call button reveals the shadow, then opens the dialer and unlocks. */
    @Test
    public void callButtonDragOpensDialerAndUnlocks() {
        View window = screenOff();
        View call = window.findViewById(R.id.iv_call);
        int[] at = new int[2];
        call.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        float x = at[0] + call.getWidth() / 2f;
        float y = at[1] + call.getHeight() / 2f;
        call.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        call.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x + 20, y - 400, 0));
        call.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + 20, y - 400, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(windows().isEmpty());
    }

    /** Without access the list starts with the "enable" card; its button opens the setting, then the guide. */
    @Test
    public void enableCardButtonOpensListenerSettingThenGuide() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        View window = screenOff();
        RecyclerView list = (RecyclerView) window.findViewById(R.id.rv_list);
        assertEquals(1, list.getAdapter().getItemCount());
        View card = list.getChildAt(0);
        // The card can't be opened: dragging it right moves it at most the open label's width.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 20, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 1010, 10, 0));
        int openWidth = card.findViewById(R.id.tv_open).getMeasuredWidth();
        assertEquals(-openWidth, card.findViewById(R.id.rl_layout).getScrollX());
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 1010, 10, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        View button = card.findViewById(R.id.btn_enable);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        gesture(window, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f, 0, 0);
        // Robolectric hands started activities back newest first.
        assertEquals(NotificationAccessGuideActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(windows().isEmpty());
    }

    @Test
    public void ringingCallHidesWindowAndIdleBringsItBack() {
        View window = screenOff();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(windows().isEmpty());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(window, windows().get(0));
    }

    @Test
    public void switchOffShowsNothingAndRefusedOverlayStartsActivity() {
        ConfigPreferences.getInstance().putBoolean("smart_lock_switcher", false);
        assertNull(screenOff());
        assertNull(shadowOf(app).getNextStartedActivity());

        ConfigPreferences.getInstance().putBoolean("smart_lock_switcher", true);
        ShadowSettings.setCanDrawOverlays(false);
        assertNull(screenOff());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivityImpl.class.getName(), started.getComponent().getClassName());
        LockScreenActivityImpl activity = Robolectric.buildActivity(LockScreenActivityImpl.class, started).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(text(root, R.id.tv_time).matches("\\d\\d:\\d\\d"));
        assertEquals(1, ((SwipeViewPager) root.findViewById(R.id.svp)).getCurrentItem());
    }

    private static DALockScreenStatusBarNotification inner(String tag, String title, long when) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication()).setContentTitle(title)
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        return new DALockScreenStatusBarNotification(tag, "com.example.chat", n, when);
    }

    /** Installs the companion app and registers its provider stand-in. */
    private CompanionProvider installCompanion() {
        PackageInfo companion = new PackageInfo();
        companion.packageName = ServiceLocator.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(companion);
        return Robolectric.buildContentProvider(CompanionProvider.class).create(ServiceLocator.AUTHORITY).get();
    }

    /** Page 2 with the companion app: its notifications newest first, delete, binder refresh, running apps. */
    @Test
    public void companionPageListsDeletesRefreshesAndLaunches() {
        CompanionProvider provider = installCompanion();
        provider.post(inner("a", "Older chat", 1000));
        provider.post(inner("b", "Newer chat", 2000));
        provider.addRunningApp("com.example.chat", "Chat", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

        View window = screenOff();
        layout(window);
        View notificationPage = window.findViewById(R.id.notification_page);
        assertEquals(View.VISIBLE, notificationPage.getVisibility());
        RecyclerView list = (RecyclerView) notificationPage.findViewById(R.id.rv_list);
        assertEquals("Newer chat", text(list.getChildAt(0), R.id.tv_title));
        assertEquals("Older chat", text(list.getChildAt(1), R.id.tv_title));
        RecyclerView running = (RecyclerView) notificationPage.findViewById(R.id.rv_running_list);
        assertEquals("Chat", text(running.getChildAt(0), R.id.tv_label));

        swipe(list, list.getChildAt(0), -700, 0);
        assertEquals(1, provider.getNotifications().size());
        assertEquals("a", provider.getNotifications().get(0).tag);
        assertEquals(1, list.getAdapter().getItemCount());

        provider.post(inner("c", "Latest chat", 3000));
        ShadowLooper.idleMainLooper();
        layout(window);
        assertEquals("Latest chat", text(list.getChildAt(0), R.id.tv_title));

        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, launcher);
        running.getChildAt(0).performClick();
        assertEquals(chat, shadowOf(app).getNextStartedActivity().getComponent());
    }

    /** On the lock-screen activity, page 2 still gets the companion's new notifications after a stop and restart. */
    @Test
    public void companionPageKeepsUpdatingAfterTheActivityRestarts() {
        CompanionProvider provider = installCompanion();
        provider.post(inner("a", "First chat", 1000));
        ActivityController<LockScreenActivityImpl> screen = Robolectric.buildActivity(LockScreenActivityImpl.class).setup();
        screen.pause().stop().restart().start().resume();

        provider.post(inner("b", "Second chat", 2000));
        ShadowLooper.idleMainLooper();
        View window = screen.get().getWindow().getDecorView();
        layout(window);
        RecyclerView list = (RecyclerView) window.findViewById(R.id.notification_page).findViewById(R.id.rv_list);
        assertEquals("Second chat", text(list.getChildAt(0), R.id.tv_title));
        screen.pause().stop().destroy();
    }

    /** With ads on: the lock ad, shown at once, is reported once; the center ad shows on page 2 without companion notifications. */
    @Test
    public void adsShownAtOnceAreReportedOnceAndCenterAdShowsWithoutNotifications() throws Exception {
        NetworkLayerTest.serveEventPolicy("{\"status\":0,\"ttl\":1,\"policy\":{\"biEvents\":"
                + "[\"event_lockscreen_ad_show_now\",\"event_lockscreen_ad_allow_show\"],\"serverEvents\":[]}}");
        LockListSlipsTest.adsOff(LockListSlipsTest.policy("{\"policy\":["
                + "{\"pageId\":1,\"enable\":true,\"ads\":[{\"adSource\":3,\"placementId\":\"lock_native_fb\",\"adWaitDelay\":5000}]},"
                + "{\"pageId\":2,\"enable\":true,\"ads\":[{\"adSource\":3,\"placementId\":\"center_native_fb\",\"adWaitDelay\":5000}]}]}"));
        installCompanion();
        AnalyticsClient.events.clear();

        View window = screenOff();
        post(1, "Mail", System.currentTimeMillis());
        RecyclerView list = (RecyclerView) window.findViewById(R.id.rv_list);
        RecyclerView center = (RecyclerView) window.findViewById(R.id.notification_page).findViewById(R.id.rv_list);
        for (int i = 0; i < 1000 && (list.getAdapter().getItemCount() < 2 || center.getAdapter().getItemCount() < 1); i++) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, center.getVisibility());
        assertEquals(1, center.getAdapter().getItemCount());
        assertEquals(1, center.getAdapter().getItemViewType(0));

        layout(window);
        swipe(list, list.getChildAt(1), -700, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, AnalyticsClient.events.stream().filter(e -> e.startsWith("event_lockscreen_ad_show_now ")
                && e.contains("lock_native_fb")).count());
        assertFalse(AnalyticsClient.events.stream().anyMatch(e -> e.startsWith("event_lockscreen_ad_allow_show ")));
    }

    /** Without the companion app page 2 is the info page, whose button opens the store page. */
    @Test
    public void withoutCompanionInfoPageButtonOpensStore() {
        View window = screenOff();
        View infoPage = window.findViewById(R.id.ps_info_page);
        assertEquals(View.VISIBLE, infoPage.getVisibility());
        TextView start = (TextView) ((View) infoPage.getParent().getParent()).findViewById(R.id.btn_start);
        assertEquals(app.getString(R.string.ls_launch_parallel_space), start.getText().toString());
        start.performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getData().toString().endsWith(ServiceLocator.PACKAGE));
        assertTrue(windows().isEmpty());
    }

    private static void layout(View window) {
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
    }
}
