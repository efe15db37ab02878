package com.zenralix.pslocker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ContainerFragment extends Fragment {
    private LockScreenView delegate;

    /**
     * The activity travels in the arguments bundle, so LockScreenActivity must be Serializable.
     */
    public static Fragment newInstance(LockScreenActivity container) {
        Bundle args = new Bundle(1);
        args.putSerializable("extra_container", container);
        return instantiate(
                container.getContext(),
                ContainerFragment.class.getName(), args);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Assumes the fragment was built by newInstance; without arguments, args is null here.
        LockScreenActivity container = (LockScreenActivity) args.getSerializable("extra_container");

        delegate = new LockScreenView(container);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The delegate is set in onCreate, which runs before this.
        return delegate.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        delegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();

        delegate.onResume();
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        delegate.onVisibilityChanged(hidden);
    }

    @Override
    public final void onDestroy() {
        // The delegate is torn down before the base fragment is destroyed.
        delegate.onDestroy();

        super.onDestroy();
    }
}
