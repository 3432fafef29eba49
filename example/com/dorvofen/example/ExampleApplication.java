package com.dorvofen.example;

import android.app.Application;

import com.dorvofen.alerts.PwAlertsModule;
import com.dorvofen.core.PwCoreModule;

/**
 * The example app: it starts the SDK, which registers the device for alerts.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PwCoreModule.getInstance().initialize(this, "example-app", "example-key",
                PwAlertsModule.getInstance());
    }
}
