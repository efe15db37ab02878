/*
 * An entry screen with no layout of its own: it opens the congratulation guide when SmartLockGuide
 * says the guide should show, otherwise opens settings tagged "splash". It then finishes so it is
 * not left on the back stack.
 */
package com.zenralix.parallel.screenlock;

import android.os.Bundle;

import com.zenralix.pslocker.BaseActivity;
import com.zenralix.pslocker.LaunchSources;
import com.zenralix.pslocker.SmartLockGuide;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SmartLockGuide.shouldShowGuide()) {
            CongratulationActivity.start(this, LaunchSources.sourceSplash);
        } else {
            startActivity(SettingsActivity.createIntent(this, "splash"));
        }
        finish();
    }
}
