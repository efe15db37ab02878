/*
 * Process-wide store of string and long settings in the shared preferences file named by
 * prefsFileName, reached through PreferencesCache. Writes use apply, so they return at once and
 * are saved to disk in the background.
 */
package com.zenralix.pslocker;

import android.content.Context;

public final class PolicyStore {
    private static PolicyStore instance;
    /**
     * Changing this redirects all later reads and writes to another preferences file.
     */
    public static String prefsFileName = "ad_sdk";
    public Context context;

    private PolicyStore(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; contexts passed later are ignored.
     */
    public static synchronized PolicyStore getInstance(Context context) {
        synchronized (PolicyStore.class) {
            if (instance == null) {
                instance = new PolicyStore(context);
            }
            return instance;
        }
    }

    /**
     * With a null context, put calls do nothing and get calls return the given default.
     */
    public final void putString(String key, String value) {
        if (this.context != null) {
            PreferencesCache.getInstance().getPreferences(this.context, prefsFileName).edit().putString(key, value).apply();
        }
    }

    public final String getString(String key, String defValue) {
        return this.context != null ? PreferencesCache.getInstance().getPreferences(this.context, prefsFileName).getString(key, defValue) : defValue;
    }

    public final void putLong(String key, long value) {
        if (this.context != null) {
            PreferencesCache.getInstance().getPreferences(this.context, prefsFileName).edit().putLong(key, value).apply();
        }
    }

    public final long getLong(String key, long defValue) {
        return this.context != null ? PreferencesCache.getInstance().getPreferences(this.context, prefsFileName).getLong(key, defValue) : defValue;
    }
}
