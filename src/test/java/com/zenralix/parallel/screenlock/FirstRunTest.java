package com.zenralix.parallel.screenlock;

import android.content.Intent;
import android.widget.CompoundButton;

import com.zenralix.parallel.service.LockScreenService;
import com.zenralix.parallel.ui.feedback.FeedbackActivity;
import com.zenralix.pslocker.ConfigPreferences;
import com.zenralix.pslocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's routing, the first-run guide and the smart-lock switch of the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        // ConfigPreferences keeps the first test's application; each test starts from a fresh one.
        Field instance = ConfigPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    private Intent nextActivity(Class<?> expected) {
        Intent next = app.getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void freshInstallShowsTheGuideWhichStoresItsFlagAndOpensSettings() {
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
        Intent guide = nextActivity(CongratulationActivity.class);

        CongratulationActivity congratulation = Robolectric.buildActivity(CongratulationActivity.class, guide).setup().get();
        assertTrue(ConfigPreferences.getInstance().getBoolean("has_show_congratulation", false));
        congratulation.findViewById(R.id.btn_open_settings).performClick();
        nextActivity(SettingsActivity.class);
        assertTrue(congratulation.isFinishing());
    }

    @Test
    public void laterStartsGoStraightToSettings() {
        ConfigPreferences.getInstance().putBoolean("has_show_congratulation", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("splash", nextActivity(SettingsActivity.class).getStringExtra("extra_from"));
    }

    @Test
    public void switchIsStoredStartsTheLockServiceAndSettingsOpenFeedback() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), "splash")).setup().get();
        CompoundButton switcher = settings.findViewById(R.id.sw_smart_lock);
        assertFalse(switcher.isChecked());
        // The app's start runs the lock screen service already; the switch starts it again.
        assertEquals(LockScreenService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        switcher.performClick();
        assertTrue(ConfigPreferences.getInstance().getBoolean("smart_lock_switcher", false));
        assertEquals(LockScreenService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.sw_smart_lock)).isChecked());

        switcher.performClick();
        assertFalse(ConfigPreferences.getInstance().getBoolean("smart_lock_switcher", true));

        settings.findViewById(R.id.tv_feedback).performClick();
        assertEquals("settings", nextActivity(FeedbackActivity.class).getStringExtra("EXTRA_LAUNCH_SOURCE"));
    }
}
