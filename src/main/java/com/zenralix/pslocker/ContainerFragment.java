/*
 * A support Fragment that hands its lifecycle callbacks to a LockScreenView, which it builds from
 * the host activity in onCreate. Later callbacks (view creation, activity created, resume, hidden
 * change, destroy) use that delegate, so they rely on onCreate having run first, which the
 * fragment lifecycle guarantees.
 */
package com.zenralix.pslocker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ContainerFragment extends Fragment {
    private LockScreenView delegate;

    /**
     * The host activity is not put in the arguments: onCreate takes the live one from getActivity(),
     * also after the state is restored.
     */
    public static Fragment newInstance(LockScreenActivity container) {
        // Nothing is put in this bundle; instantiate attaches it as the fragment's arguments.
        Bundle args = new Bundle(1);
        return instantiate(
                container.getContext(),
                ContainerFragment.class.getName(), args);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a LockScreenActivity.
        LockScreenActivity container = (LockScreenActivity) getActivity();

        // Each fragment instance builds its own delegate, so after recreation the new delegate is
        // bound to the new activity.
        delegate = new LockScreenView(container);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

        // The flag goes through unchanged: true means the fragment has just been hidden, so
        // onVisibilityChanged receives true on hide.
        delegate.onVisibilityChanged(hidden);
    }

    @Override
    public final void onDestroy() {
        // The delegate is torn down before the superclass finishes destroying the fragment.
        delegate.onDestroy();

        super.onDestroy();
    }
}
