package com.zenralix.pslocker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.zenralix.parallel.service.LockScreenService;
import com.zenralix.parallel.ui.feedback.FeedbackActivity;

/**
 * The settings page: the smart-lock switch, stored as "smart_lock_switcher", and the feedback entry.
 */
public final class SmartLockFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    public static Fragment newInstance(Bundle args) {
        SmartLockFragment fragment = new SmartLockFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smart_lock_fragment, container, false);
        SwitchCompat switcher = (SwitchCompat) view.findViewById(R.id.sw_smart_lock);
        switcher.setChecked(ConfigPreferences.getInstance().getBoolean("smart_lock_switcher", false));
        switcher.setOnCheckedChangeListener(this);
        view.findViewById(R.id.tv_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.launch(getActivity(), "settings");
            }
        });
        return view;
    }

    /**
     * The lock screen service reads the stored value on each screen change, so turning it off
     * needs nothing more than storing false.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ConfigPreferences.getInstance().putBoolean("smart_lock_switcher", isChecked);
        if (isChecked) {
            LockScreenService.launch(getActivity());
        }
    }
}
