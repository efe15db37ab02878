package com.zenralix.pslocker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The way to the ad SDK's private preferences files; the platform keeps each file loaded once
 * per process.
 */
public final class PreferencesCache {
    private static final PreferencesCache instance = new PreferencesCache();

    public static PreferencesCache getInstance() {
        return instance;
    }

    public SharedPreferences getPreferences(Context context, String name) {
        // Using the application context lets any context be passed, and the same name yields the
        // same process-wide file.
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
