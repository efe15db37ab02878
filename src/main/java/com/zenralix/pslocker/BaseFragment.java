package com.zenralix.pslocker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A lock-screen page: a fragment-like delegate that its host (the float window or the lock-screen
 * activity) drives through the lifecycle hooks below, in the order a fragment gets them.
 */
public abstract class BaseFragment {
    /**
     * A page has no context or window of its own; getContext, finish and startActivity all go
     * through this host.
     */
    protected final PageHost host;

    public BaseFragment(PageHost host) {
        this.host = host;
    }

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public Context getContext() {
        return host.getContext();
    }

    public void finish() {
        host.finish();
    }

    public void startActivity(Intent intent) {
        // Starts from the host's context; when that is not an activity, Android requires
        // FLAG_ACTIVITY_NEW_TASK on the intent.
        getContext().startActivity(intent);
    }
}
