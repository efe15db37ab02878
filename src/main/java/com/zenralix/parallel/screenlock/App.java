package com.zenralix.parallel.screenlock;

import android.app.Application;

import com.zenralix.parallel.service.LockScreenService;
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
        instance = this;
        ServiceLocator.init(this, new SupportStateForwarder());
        LockScreenService.launch(this);
    }
}
