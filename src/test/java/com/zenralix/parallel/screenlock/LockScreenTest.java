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

import com.zenralix.parallel.service.LockScreenFloatWindowService;
import com.zenralix.parallel.service.LockScreenService;
import com.zenralix.pslocker.ConfigPreferences;
import com.zenralix.pslocker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    @Before
    public void setUp() {
        ConfigPreferences.getInstance().edit().clear().commit();
        ConfigPreferences.getInstance().putBoolean2("smart_lock_switcher", true);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationObserverService.class).flattenToString());
        observer = Robolectric.buildService(NotificationObserverService.class).create();
        Robolectric.buildService(LockScreenService.class).create();
    }

    @After
    public void tearDown() {
        for (View view : windows()) {
            ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).removeView(view);
        }
        observer.destroy();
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

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
        ShadowLooper.idleMainLooper();
        assertEquals("Charging 42%", text(window, R.id.tv_charging));

        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        new File("target/lockscreen").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/lockscreen/lock-view.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void layout(View window) {
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
    }
}
