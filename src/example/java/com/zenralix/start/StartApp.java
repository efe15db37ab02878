/*
 * Two Robolectric tests drive the app and record what it shows, asserting nothing. Both use
 * collectTexts to log visible texts and writePng to save pictures under target/start. start begins
 * at the launcher activity and follows up to ten screens. It takes each next screen from the
 * application shadow's started-activity queue, and presses the screen's single plain button, found
 * by onlyButton, when nothing was queued. lockScreen installs the companion package, registers its
 * provider, turns on the switch and the overlay permission, then uses followServices to create and
 * start each queued service before and after a screen-off broadcast, and draws every window the
 * window manager holds.
 */
package com.zenralix.start;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenralix.companion.CompanionProvider;
import com.zenralix.doubleagent.service.statusbar.DALockScreenStatusBarNotification;
import com.zenralix.parallel.screenlock.WallpaperShadow;
import com.zenralix.pslocker.ConfigPreferences;
import com.zenralix.pslocker.ServiceLocator;
import com.zenralix.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: creates the application, launches the manifest's LAUNCHER
 * activity, follows each activity the app starts (pressing a screen's only button when it starts
 * none by itself), and for each screen prints its class and
 * visible texts and writes a PNG of its window to target/start/. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The package restriction keeps queryIntentActivities to this app's own MAIN/LAUNCHER
        // entries, so other installed packages can't match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // When several activities match, the first one is used; when none match, launcher is null.
        String launcher = found.isEmpty() ? null : found.get(0).activityInfo.name;
        System.out.println("launcher: " + launcher);
        // Copying main keeps its action, category and package, and setClassName makes it explicit,
        // so the first activity gets the same kind of intent a home screen sends.
        Intent next = new Intent(main).setClassName(app, launcher);
        File dir = new File("target/start");
        // mkdirs returns false when the directory already exists, and that result is ignored. A
        // file of the same name from an earlier run is overwritten, because FileOutputStream
        // truncates by default.
        dir.mkdirs();
        // The walk stops when a screen leads nowhere or after screen 10, which bounds a chain of
        // screens that keep starting one another. The number also prefixes the file name: screen 2
        // of class Foo is written to 2-Foo.png.
        for (int screen = 1; next != null && screen <= 10; screen++) {
            Class<? extends Activity> type;
            try {
                // A class name that doesn't load ends the whole test with a message rather than
                // failing it.
                type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println(next.getComponent().getShortClassName() + " not in the build yet");
                return;
            }
            // setup() runs create, start, postCreate, resume and visible, so the decor view is
            // attached and laid out before its texts and pixels are read.
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Runs the tasks posted to the main looper, so work queued during resume shows in the
            // capture and any activity it starts reaches the queue.
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            System.out.println("screen " + screen + ": " + type.getName() + " texts=" + texts);
            writePng(root, new File(dir, screen + "-" + type.getSimpleName() + ".png"));
            // getNextStartedActivity removes and returns the oldest intent the app started. If a
            // screen started several, the later ones stay queued and come out in the following
            // rounds.
            next = shadowOf(app).getNextStartedActivity();
            // A button is looked for only when the screen started nothing on its own. With zero
            // buttons, or two or more, onlyButton returns null, next stays null and the walk ends.
            Button button = next == null ? onlyButton(root) : null;
            if (button != null) {
                // A screen that only waits for its one button (the first-run guide): press it.
                System.out.println("  pressing: " + button.getText());
                button.performClick();
                // Idling lets the click's startActivity and any work it posted finish before the
                // queue is read again.
                ShadowLooper.idleMainLooper();
                next = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    /**
     * The lock screen as its user meets it: the smart-lock switch on (as the settings screen stores
     * it), overlays allowed, the companion app's provider stand-in holding one notification, then the
     * screen turned off. Follows the services the app starts and pictures the lock screen's window.
     */
    @Test
    @Config(shadows = WallpaperShadow.class)
    public void lockScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A bare PackageInfo under ServiceLocator.PACKAGE is enough for the package manager to
        // report that package as installed.
        PackageInfo companion = new PackageInfo();
        companion.packageName = ServiceLocator.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(companion);
        // The provider is created under ServiceLocator.AUTHORITY, so resolver calls on that
        // authority reach this instance and the notification posted into it.
        CompanionProvider provider = Robolectric.buildContentProvider(CompanionProvider.class).create(ServiceLocator.AUTHORITY).get();
        Notification chat = new Notification.Builder(app).setContentTitle("Chat").setContentText("See you at eight")
                .setSmallIcon(android.R.drawable.sym_action_chat).build();
        provider.post(new DALockScreenStatusBarNotification("chat-1", "com.example.chat", chat, System.currentTimeMillis()));
        ConfigPreferences.getInstance().putBoolean("smart_lock_switcher", true);
        ShadowSettings.setCanDrawOverlays(true);
        // Creates and starts the services queued during application start-up, so any receivers
        // they register exist before the screen-off broadcast.
        followServices(app);
        // Robolectric delivers the broadcast through the main looper, which is why the looper is
        // idled right after.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // A second pass picks up services started while the screen-off broadcast was handled.
        followServices(app);
        File dir = new File("target/start");
        dir.mkdirs();
        // The window manager shadow lists the views added through the window manager, which is
        // where a float window appears.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            List<String> texts = new ArrayList<>();
            collectTexts(window, texts);
            System.out.println("lock screen window texts=" + texts);
            // Every window is written to the same lockscreen.png, so with several windows only the
            // last one remains on disk.
            writePng(window, new File(dir, "lockscreen.png"));
        }
    }

    /**
     * Drains the started-service queue. Each intent gets a fresh service instance through create()
     * and one onStartCommand call with flags 0 and startId 1, then the looper is idled. Services
     * started during that call are queued and handled by the same loop. An unknown class is logged
     * and skipped, whereas start() ends the test when an activity class doesn't load.
     */
    private static void followServices(Application app) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                System.out.println("service: " + type.getName() + " " + started.getAction());
                Robolectric.buildService(type, started).create().startCommand(0, 1);
                ShadowLooper.idleMainLooper();
            } catch (ClassNotFoundException e) {
                System.out.println(started.getComponent().getShortClassName() + " not in the build yet");
            }
        }
    }

    /**
     * Depth-first, parent before children in index order. A view that isn't shown cuts off its
     * whole subtree, since isShown is false for every descendant of a hidden view. Empty texts are
     * left out.
     */
    private static void collectTexts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Only plain buttons count. CompoundButton subclasses such as switches and checkboxes are
     * excluded, so a screen with one switch and one button still yields that button.
     */
    private static Button onlyButton(View root) {
        List<Button> buttons = new ArrayList<>();
        collectButtons(root, buttons);
        return buttons.size() == 1 ? buttons.get(0) : null;
    }

    private static void collectButtons(View view, List<Button> out) {
        // Hidden views are skipped here, and the check at the group keeps the walk from descending
        // into a hidden subtree.
        if (view.isShown() && view instanceof Button && !(view instanceof CompoundButton)) {
            out.add((Button) view);
        }
        if (view.isShown() && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectButtons(group.getChildAt(i), out);
            }
        }
    }

    private static void writePng(View root, File file) throws Exception {
        // Each side is clamped to at least 1 because Bitmap.createBitmap throws for a zero width
        // or height. A view that was never laid out therefore gives a 1x1 picture instead of an
        // error.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // With the NATIVE graphics mode on the class, draw renders real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file);
    }
}
