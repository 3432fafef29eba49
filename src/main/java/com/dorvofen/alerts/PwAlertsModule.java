package com.dorvofen.alerts;

import android.content.Context;

/**
 * It manages the submission of a registration information to the backend servers by including it on
 * a extended CoreModule.  This requires many dependencies in the manifest, which are validated prior to submission
 */
public final class PwAlertsModule extends AlertsModule {

    private static PwAlertsModule mInstance = null;

    /**
     * Gets the single instance of the Alertsmodule
     * @return An instance of the PwAlertsModule
     */
    public static PwAlertsModule getInstance(){
        // Created on first call and reused for every later call.
        if (mInstance == null){
            mInstance = new PwAlertsModule();
        }
        return mInstance;
    }

    /**
     * Validates a manifest's push notification related requirements before it is allowed to send the registration object to the backend.
     * @param context An application context.
     */
    public final static void validateManifestAlertsSetup(Context context) {
        String errorGCMMsg = checkManifest(context);
        // Even a single recorded problem aborts with IllegalStateException, and the message lists
        // every problem found.
        if (errorGCMMsg.length() > 0) {
            throw new IllegalStateException(errorGCMMsg);
        }
    }
}
