package com.zenralix.pslocker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Page 0: an empty transparent page. Settling on it unlocks, and the wallpaper shows through it
 * while the lock view slides away.
 */
public final class UnlockPage extends BaseFragment {
    public UnlockPage(PageHost host) {
        super(host);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getContext());
    }
}
