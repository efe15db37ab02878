package com.zenralix.pslocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * A receiver for system broadcasts that only reach receivers registered at run time (screen,
 * time, battery); each subclass names its actions in createFilter.
 */
public abstract class ScreenReceiverBase extends BroadcastReceiver {
    protected abstract IntentFilter createFilter();

    public void register(Context context) {
        context.registerReceiver(this, createFilter());
    }
}
