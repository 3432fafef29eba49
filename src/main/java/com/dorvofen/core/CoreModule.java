package com.dorvofen.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvofen.core.internal.Utils;

/**
 * A module of the SDK, handed to {@link PwCoreModule#initialize} by the app. The core calls
 * {@link #onCoreInitialized} once its session exists.
 */
public abstract class CoreModule {

    private static final String TAG = "CoreModule";

    /** Shared preferences that keep the installed version of each module, by module name. */
    private static final String PREFS_MODULES = "com.dorvofen.core.modules";

    private final String mName;
    private final int mSdkVersion;
    private final int mCoreRequiredVersion;
    private final String mEnvironment;

    private int mInstalledVersionCode;

    protected CoreModule(String name, int sdkVersion, int coreRequiredVersion, String environment) {
        mName = name;
        mSdkVersion = sdkVersion;
        mCoreRequiredVersion = coreRequiredVersion;
        mEnvironment = environment;
    }

    /**
     * Called when PwCoreModule is initialized. Keeps this module's version on the device, so that
     * {@link #isFreshModuleInstall()} and {@link #isModuleUpdated()} tell what this start found.
     *
     * @param context The application context.
     * @param isFreshInstall True if the PwCoreModule is initializing for the first time.
     * @param isUpdated True if the PwCoreModule has been updated.
     */
    protected void onCoreInitialized(Context context, boolean isFreshInstall, boolean isUpdated) {
        SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_MODULES);
        mInstalledVersionCode = sp.getInt(mName, 0);
        sp.edit().putInt(mName, mSdkVersion).commit();
        PwLog.d(TAG, mName + " " + mSdkVersion + " (core " + mCoreRequiredVersion + " required, "
                + mEnvironment + "), core fresh = " + isFreshInstall + ", updated = " + isUpdated);
    }

    /**
     * @return The version of this module that the device had when the core started, 0 for none.
     */
    public int getInstalledVersionCode() {
        return mInstalledVersionCode;
    }

    public boolean isFreshModuleInstall() {
        return mInstalledVersionCode == 0;
    }

    public boolean isModuleUpdated() {
        return mInstalledVersionCode != 0 && mInstalledVersionCode != mSdkVersion;
    }

    public CoreSession getCoreSession() {
        return PwCoreModule.getInstance().getCoreSession();
    }
}
