/*
 * A settings screen with a toolbar that hosts the smart lock fragment with empty arguments, titles
 * itself with the smart lock string and shows no up button. On create it reports a display event
 * tagged with the origin passed in the "extra_from" extra.
 */
package com.zenralix.parallel.screenlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;

import com.zenralix.pslocker.AttributionReporter;
import com.zenralix.pslocker.R;
import com.zenralix.pslocker.SmartLockFragment;
import com.zenralix.pslocker.ToolbarActivity;

public class SettingsActivity extends ToolbarActivity {

    /**
     * The from tag records where the screen was opened from; for example, SplashActivity passes
     * "splash".
     */
    public static Intent createIntent(Context context, String from) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("extra_from", from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            String from = intent.getStringExtra("extra_from");
            // String.valueOf turns a missing extra into the text "null" rather than failing.
            AttributionReporter.trackEventPairs("event_smart_lock_setting_display", new Pair<>("from", String.valueOf(from)));
        }
    }

    @Override
    protected final Fragment createFragment() {
        return SmartLockFragment.newInstance(new Bundle());
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.smart_lock);
    }

    @Override
    public final boolean showHomeAsUp() {
        return false;
    }
}
