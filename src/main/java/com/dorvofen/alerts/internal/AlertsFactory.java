package com.dorvofen.alerts.internal;

import android.content.Context;

/**
 * AlertsFactory is a singleton that creates instances of internal classes.
 * It lets tests replace those instances.
 */
public final class AlertsFactory {
    private static AlertsFactory mInstance;
    private boolean mEnableTest = false;
    private GCMRegister mGCMRegister;

    AlertsFactory() {
    }

    public static AlertsFactory getInstance() {
        if (mInstance == null)
            mInstance = new AlertsFactory();
        return mInstance;
    }

    /**
     * The context is unused. The same GCMRegister is returned until setGCMRegister replaces it,
     * and a null there makes the next call build a new real one.
     */
    public GCMRegister createGCMRegister(Context c) {
        if (mGCMRegister == null)
            mGCMRegister = new GCMRegister();

        return mGCMRegister;
    }

    public boolean isTestEnabled() {
        return mEnableTest;
    }

    /**
     * Sets the test flag reported by isTestEnabled().
     */
    public void setEnableTest(boolean enableTest) {
        mEnableTest = enableTest;
    }

    /**
     * Override GCM registration.
     * Set null to use real implementation.
     */
    public void setGCMRegister(GCMRegister gcmRegister) {
        mGCMRegister = gcmRegister;
    }

    /**
     * Call this to recreate instance.
     */
    public static void killInstance() {
        // The next getInstance builds a factory with testing off and no GCMRegister.
        mInstance = null;
    }
}
