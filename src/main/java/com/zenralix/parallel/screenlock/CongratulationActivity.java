/*
 * Shows the first-run guide. As soon as it is created it stores has_show_congratulation as true.
 * Its button opens the settings screen, passing on the from value the caller gave start, and then
 * closes the guide.
 */
package com.zenralix.parallel.screenlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenralix.pslocker.BaseActivity;
import com.zenralix.pslocker.ConfigPreferences;
import com.zenralix.pslocker.R;

/**
 * The first-run guide: once shown, SmartLockGuide no longer asks for it. Its button opens the
 * settings screen.
 */
public class CongratulationActivity extends BaseActivity {
    private static final String EXTRA_FROM = "extra_from";

    /**
     * Contexts that are not an Activity need NEW_TASK, or startActivity throws.
     */
    public static void start(Context context, String from) {
        Intent intent = new Intent(context, CongratulationActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congratulation);
        // The flag is set in onCreate, not on the click, so leaving the guide without pressing the
        // button still counts as having seen it.
        ConfigPreferences.getInstance().putBoolean("has_show_congratulation", true);
        findViewById(R.id.btn_open_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SettingsActivity.createIntent(CongratulationActivity.this,
                        getIntent().getStringExtra(EXTRA_FROM)));
                // Finishing means Back from the settings screen doesn't return to the guide.
                finish();
            }
        });
    }
}
