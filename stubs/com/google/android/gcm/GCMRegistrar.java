/*
 * Stand-in for the legacy GCM client library's GCMRegistrar, which can't be had here. It holds only
 * the members that the alerts SDK calls, and keeps the registration in the app's shared preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REGISTRATION_ID = "regId";

    public static void register(Context context, String... senderIds) {
        prefs(context).edit().putString(KEY_REGISTRATION_ID, senderIds[0] + ":" + UUID.randomUUID()).commit();
    }

    public static void unregister(Context context) {
        prefs(context).edit().remove(KEY_REGISTRATION_ID).commit();
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    /**
     * @return The registration id, or "" when there is none.
     */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
