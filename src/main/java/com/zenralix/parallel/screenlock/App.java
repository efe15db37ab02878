package com.zenralix.parallel.screenlock;

import android.app.Application;

import com.zenralix.parallel.service.LockScreenService;
import com.zenralix.pslocker.AdSdk;
import com.zenralix.pslocker.EventSettings;
import com.zenralix.pslocker.ApiHolder;
import com.zenralix.pslocker.PolicyEventTracker;
import com.zenralix.pslocker.NetworkHolder;
import com.zenralix.pslocker.R;
import com.zenralix.pslocker.ServiceLocator;
import com.zenralix.pslocker.SupportStateForwarder;

/** The application: its {@link #onCreate} is where the program starts. */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the initialisations below, so getInstance is non-null from here on.
        instance = this;
        // Event reporting: the tracker's context and name, the events-policy API's directory name,
        // and the ad side's request queues (pinned to the bundled CA).
        PolicyEventTracker tracker = PolicyEventTracker.getInstance();
        tracker.context = this;
        tracker.appName = getString(R.string.app_name);
        tracker.enabled = true;
        EventSettings.eventPolicyApiName = "eventPolicy";
        ApiHolder.init(this, "ca.crt.der", "");
        NetworkHolder.appContext = this;
        // The ad SDK's context and channel.
        AdSdk.init(this, null, null);
        // ServiceLocator is set up after the ad SDK.
        ServiceLocator.init(this, new SupportStateForwarder());
        // The screen receiver lives in this service; it acts only while the smart-lock switch is on.
        LockScreenService.launch(this);
    }
}
