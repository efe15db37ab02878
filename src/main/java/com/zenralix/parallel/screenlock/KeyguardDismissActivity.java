/*
 * Starts only when the keyguard is locked. It then asks for the keyguard to be dismissed: through
 * window flags on every version, and additionally through requestDismissKeyguard from API 26. It
 * finishes the first time its window gains focus.
 */
package com.zenralix.parallel.screenlock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * An invisible activity that asks the system to dismiss the keyguard once the lock screen is
 * unlocked, then ends.
 */
public final class KeyguardDismissActivity extends Activity {

    public static void launchIfLocked(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // When the service is missing or the keyguard isn't locked, nothing is started.
        if (keyguard != null && keyguard.isKeyguardLocked()) {
            Intent intent = new Intent(context, KeyguardDismissActivity.class);
            // NEW_TASK lets a service or application context start it; NO_ANIMATION drops the
            // transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguard.requestDismissKeyguard(this, null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The first focus gain ends the activity; a focus loss leaves it running.
            finish();
        }
    }
}
