/*
 * Checks the companion support state that AppSupportResolver reports: UNINSTALL while the
 * companion package is absent, NONSUPPORT once it is installed and its PACKAGE_ADDED broadcast
 * reaches the app, and SUPPORT once CompanionProvider is created under ServiceLocator.AUTHORITY.
 * The listener must be set before the broadcast, because it captures the relayed status.
 */
package com.zenralix.pslocker;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.zenralix.companion.CompanionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The companion app's support state, as App wires it at start. */
@RunWith(RobolectricTestRunner.class)
public class CompanionBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a bare PackageInfo for ServiceLocator.PACKAGE with Robolectric's package manager;
     * it is static and package-private, so other tests in the package can call it.
     */
    static void installCompanion(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = ServiceLocator.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void supportStateFollowsInstallAndProviderAndIsRelayedOnPackageChange() {
        // One-element array, so the anonymous listener can store the status it receives.
        final SupportStatus[] relayed = new SupportStatus[1];
        AppSupportResolver.listener = new ServiceLocator.SupportStatusListener() {
            @Override
            public void onStatusChanged(SupportStatus status) {
                relayed[0] = status;
            }
        };
        assertEquals(SupportStatus.UNINSTALL, AppSupportResolver.getSupportState());

        installCompanion(app);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ServiceLocator.PACKAGE)));
        // Runs the queued broadcast delivery on the main looper; without it relayed[0] would still
        // be null.
        ShadowLooper.idleMainLooper();
        assertEquals(SupportStatus.NONSUPPORT, relayed[0]);

        Robolectric.buildContentProvider(CompanionProvider.class).create(ServiceLocator.AUTHORITY);
        assertEquals(SupportStatus.SUPPORT, AppSupportResolver.getSupportState());
    }
}
