package com.dorvofen.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvofen.core.internal.Utils;

/**
 * The core of the SDK. An app starts it once, from its Application.onCreate:
 * <pre>
 * PwCoreModule.getInstance().initialize(this, applicationId, accessKey, PwAlertsModule.getInstance());
 * </pre>
 */
public final class PwCoreModule {

    private static final String PREFS_CORE = "com.dorvofen.core";
    private static final String PREFS_CORE_VERSION = "com.dorvofen.core.version";

    private static PwCoreModule mInstance;

    private CoreSession mCoreSession;

    public static PwCoreModule getInstance() {
        if (mInstance == null) {
            mInstance = new PwCoreModule();
        }
        return mInstance;
    }

    /**
     * @return The session of the last start, or null before the core has started.
     */
    public CoreSession getCoreSession() {
        return mCoreSession;
    }

    /**
     * Starts the core: creates its session and calls each module's onCoreInitialized.
     *
     * @param context       A context of the app.
     * @param applicationId The app's id on the Dorvofen servers.
     * @param accessKey     The app's access key.
     * @param modules       The modules the app uses.
     */
    public void initialize(Context context, String applicationId, String accessKey,
            CoreModule... modules) {
        Context appContext = context.getApplicationContext();
        SharedPreferences sp = Utils.getSharedPreferences(appContext, PREFS_CORE);
        int lastVersion = sp.getInt(PREFS_CORE_VERSION, 0);
        sp.edit().putInt(PREFS_CORE_VERSION, Config.SDK_VERSION).commit();

        mCoreSession = new CoreSession(appContext, applicationId, accessKey);
        for (CoreModule module : modules) {
            module.onCoreInitialized(appContext, lastVersion == 0,
                    lastVersion != 0 && lastVersion != Config.SDK_VERSION);
        }
    }
}
