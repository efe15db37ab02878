package com.zenralix.pslocker;

import android.os.Bundle;

/** The ad object of a full-screen ad: passes what happens to it on to its delegate, while it has one. */
public class FullScreenAdDelegate implements FullScreenAdListener {
    /**
     * Null means no one listens; every callback checks it before passing on.
     */
    public FullScreenAdListener delegate;

    /**
     * Events after this are dropped, not queued; setting delegate again resumes delivery.
     */
    public void clearDelegate() {
        delegate = null;
    }

    @Override
    public void onAdLoaded() {
        if (delegate != null) delegate.onAdLoaded();
    }

    @Override
    public void onAdFailedToLoad(String error) {
        if (delegate != null) delegate.onAdFailedToLoad(error);
    }

    @Override
    public void onAdShown() {
        if (delegate != null) delegate.onAdShown();
    }

    @Override
    public void onAdClicked() {
        if (delegate != null) delegate.onAdClicked();
    }

    @Override
    public void onAdClosed() {
        if (delegate != null) delegate.onAdClosed();
    }

    @Override
    public void onRewarded(Bundle reward) {
        if (delegate != null) delegate.onRewarded(reward);
    }
}
