/*
 * A process-wide SharedPreferences facade that delegates every read, edit and listener call to a
 * SharedPrefsWrapper opened under the name "configuration". It adds getIntValue and getLongValue,
 * which default to 0, and put helpers that each open an editor and commit a single value. It also
 * offers a listener scheme in which each OnChangeListener is wrapped in a ListenerAdapter, stored
 * in a map keyed by that listener, and registered with the wrapper. The map keeps each adapter
 * reachable for as long as the facade lives.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenralix.parallel.screenlock.App;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ConfigPreferences implements SharedPreferences {
    private static ConfigPreferences instance;
    /**
     * Maps each caller listener to the adapter that was registered for it; writes to it are
     * guarded by locking on the map itself.
     */
    public HashMap<ConfigPreferences.OnChangeListener, SharedPreferences.OnSharedPreferenceChangeListener> listeners;
    public SharedPreferences prefs;

    /**
     * The whole method is synchronized, so only the first call creates the instance, using the App
     * instance as context.
     */
    public static synchronized ConfigPreferences getInstance() {
        if (ConfigPreferences.instance == null) {
            ConfigPreferences.instance = new ConfigPreferences(App.getInstance());
        }

        return ConfigPreferences.instance;
    }

    private ConfigPreferences(Context context) {
        super();
        this.listeners = new HashMap<>();
        this.prefs = new SharedPrefsWrapper(context, "configuration");
    }

    /**
     * A listener added twice keeps only its latest adapter in the map, while each call registers a
     * fresh adapter with prefs.
     */
    public final void addChangeListener(ConfigPreferences.OnChangeListener listener) {
        SharedPreferences.OnSharedPreferenceChangeListener adapter = new ConfigPreferences.ListenerAdapter(listener);
        synchronized(this.listeners) {
            this.listeners.put(listener, adapter);
        }

        // Registration happens outside the map lock; only the map update is guarded.
        this.prefs.registerOnSharedPreferenceChangeListener(adapter);
    }

    @Override
    public final boolean contains(String key) {
        return this.prefs.contains(key);
    }

    @Override
    public final SharedPreferences.Editor edit() {
        return this.prefs.edit();
    }

    @Override
    public final void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public final void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public final int getInt(String key, int defValue) {
        return this.prefs.getInt(key, defValue);
    }

    /**
     * Returns 0 when the key is absent.
     */
    public final int getIntValue(String key) {
        return this.prefs.getInt(key, 0);
    }

    @Override
    public final Map<String, ?> getAll() {
        return this.prefs.getAll();
    }

    @Override
    public final String getString(String key, String defValue) {
        return this.prefs.getString(key, defValue);
    }

    @Override
    public final Set<String> getStringSet(String key, Set<String> defValues) {
        return this.prefs.getStringSet(key, defValues);
    }

    @Override
    public final long getLong(String key, long defValue) {
        return this.prefs.getLong(key, defValue);
    }

    public final long getLongValue(String key) {
        return this.prefs.getLong(key, 0);
    }

    @Override
    public final float getFloat(String key, float defValue) {
        return this.prefs.getFloat(key, defValue);
    }

    @Override
    public final boolean getBoolean(String key, boolean defValue) {
        return this.prefs.getBoolean(key, defValue);
    }

    /**
     * Each put helper opens its own editor and returns that editor's commit() result, so several
     * values written this way are committed one at a time rather than together.
     */
    public final boolean putBoolean(String key, boolean value) {
        return this.prefs.edit().putBoolean(key, value).commit();
    }

    public final boolean putString(String key, String value) {
        return this.prefs.edit().putString(key, value).commit();
    }

    public final boolean putLong(String key, long value) {
        return this.prefs.edit().putLong(key, value).commit();
    }
    /**
     * Forwards each change as a ChangeEvent that carries only the key; the SharedPreferences
     * argument is dropped.
     */
    static final class ListenerAdapter implements SharedPreferences.OnSharedPreferenceChangeListener {
        private OnChangeListener listener;

        public ListenerAdapter(OnChangeListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            this.listener.onChanged(new ChangeEvent<>(key));
        }
    }

    public static interface OnChangeListener {
        void onChanged(ChangeEvent<?> event);
    }

    /**
     * Holds just the name of the changed key; no value is attached to it.
     */
    public static final class ChangeEvent<T> {
        public String key;

        public ChangeEvent(String key) {
            super();
            this.key = key;
        }
    }
}
