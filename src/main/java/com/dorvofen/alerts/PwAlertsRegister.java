package com.dorvofen.alerts;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.EncryptionException;
import com.dorvofen.core.exceptions.NoInternetException;
import com.dorvofen.core.internal.LocationConnector;
import com.dorvofen.core.internal.ServerUtilities;
import com.dorvofen.core.internal.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register alerts
 * <p/>
 * Before an app can receive alerts from the alerts service, it must be registered with
 * Google Cloud Messaging and with the Dorvofen alerts service. Registration with the DorvofenAlerts
 * service is done automatically and requires no action on the part of the user. Registration with
 * Google Cloud Messaging is done using the Google Play Services library.
 * <p/>
 * Therefore, at the app startup, the app must be registered using the call
 * {@link PwAlertsRegister#register PwAlertsRegister.register()}.
 * This call performs two functions: 1) it checks to see if there is a persisted registration
 * already, and if not, completes a registration with Google, upon receipt of the new registration.
 * 2) regardless of whether had been registered already or not, it will attempt to complete a
 * registration with the Dorvofen Alerts service.
 * <p/>
 * A successful GCM registration is required in order to register with PW.
 */
public final class PwAlertsRegister {

    /** Start call state for a new register action. */
    protected static final String STATE_REGISTER = "com.dorvofen.alerts.register.STATE_REGISTER";
    /** Start call state for a new unregister action. */
    protected static final String STATE_UNREGISTER = "com.dorvofen.alerts.register.STATE_UNREGISTER";
    /** Start call state for a new re-register action. */
    protected static final String STATE_REREGISTER = "com.dorvofen.alerts.register.STATE_REREGISTER";
    /** Start call state for a new register GCM call. */
    protected static final String STATE_REGISTER_GCM = "com.dorvofen.alerts.register.STATE_REGISTER_GCM";
    /** Start call state for a new unregister GCM call. */
    protected static final String STATE_UNREGISTER_GCM = "com.dorvofen.alerts.register.STATE_UNREGISTER_GCM";
    /** Start call state for a new re-register GCM call. */
    protected static final String STATE_REREGISTER_GCM = "com.dorvofen.alerts.register.STATE_REREGISTER_GCM";
    protected static final String PREFS_ALERTS_REGISTER = "com.dorvofen.alerts.register";
    /** String Shared Preferences key for a registration GCM start call. */
    protected static final String PREFS_ALERTS_REGISTER_START_CALL = "com.dorvofen.alerts.register.start_call";
    /** Boolean Shared Preferences key for the app alerts first install status. */
    private static final String PREFS_ALERTS_REGISTER_FIRST_INSTALL = "com.dorvofen.alerts.register.registered_first_install";
    /** Boolean Shared Preferences key for the alerts is registered status. */
    private static final String PREFS_ALERTS_IS_REGISTERED = "com.dorvofen.alerts.register.is_registered";
    /** String Shared Preferences key for the Google Cloud Messaging token. */
    private static final String PREFS_ALERTS_REGISTER_GCM_TOKEN = "com.dorvofen.alerts.register.gcm_token";
    /** String Shared Preferences key for the Google Cloud Messaging sender id. */
    private static final String PREFS_ALERTS_REGISTER_GCM_SENDER_ID = "com.dorvofen.alerts.register.gcm_sender_id";

    private static final String TAG = "PwAlertsRegister";

    /**
     * Register with the Alerts service.
     *
     * @param context The application context.
     */
    public static void register(Context context) {
        // Checked before getApplicationContext so a null context fails with a clear message
        // instead of a NullPointerException.
        if (context == null)
            throw new IllegalArgumentException("Context cannot be a null");

        // The background thread started by registerGCM keeps this context, so it holds the
        // application context rather than the caller's.
        context = context.getApplicationContext();

        // commit writes synchronously, so the state is stored before the thread starts.
        // setRegisterAlerts on that thread reads it, and with no stored state it posts nothing.
        saveToSharedPrefsStartCalls(context, STATE_REGISTER_GCM);
        registerGCM(context);
    }

    /**
     * Does this app have the device registered with Dorvofen and with PNS ?
     *
     * @param context The application context.
     * @return <code>True</code> if it is registered, else <code>false</code>
     */
    public static boolean hasRegistered(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Context cannot be a null");

        //For our testing purposes
        if (AlertsFactory.getInstance().isTestEnabled()) {
            // In test mode the answer comes only from the factory flag. Preferences are not read.
            PwLog.d(TAG, "hasRegistered in test mode " + AlertsFactory.getInstance().hasRegisteredAlerts());
            return AlertsFactory.getInstance().hasRegisteredAlerts();
        }

        context = context.getApplicationContext();
        SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);

        // Both must hold: the server accepted an opt-in post, and a GCM token is stored. If either
        // is missing the result is false.
        boolean hasRegistered = (sp.getBoolean(PREFS_ALERTS_IS_REGISTERED, false)
                && hasRegisteredGCM(context));
        PwLog.d(TAG, "hasRegistered is " + sp.getBoolean(PREFS_ALERTS_IS_REGISTERED, false) + " hasRegisteredGCm is " + hasRegisteredGCM(context));
        return hasRegistered;
    }

    /**
     * Sends analytics for a notification click event, together with the best known location.
     *
     * @param context The application context.
     * @param pid     The message ID that was received from the alert. This comes as a param when an alert is clicked.
     */
    public static void sendPositiveClick(Context context, String pid) {
        if (context == null)
            throw new IllegalArgumentException("Context cannot be a null");
        PwLog.i(TAG, "PwAlertsRegister: sendPositiveClick");

        // The location callback may run after this method returns, so it keeps the application
        // context rather than the caller's.
        final Context applicationContext = context.getApplicationContext();

        LocationConnector.getBestLocation(context, new LocationConnector.OnLocationReceivedListener() {
            @Override
            public void onLocationReceived(Location location) {
                Analytics.sendAnalytics(applicationContext, location, pid);
            }
        });
    }

    /**
     * Unregister the app with Alerts.
     * <p/>
     * Unregistering with the Alerts service removes this device from receiving any future Alerts message. It also
     * removes the device registration from Google Cloud Messaging services.
     *
     * @param context The application context.
     */
    public static void unregister(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Context cannot be a null");

        context = context.getApplicationContext();

        boolean hasRegisteredGCM = hasRegisteredGCM(context);

        // Does nothing when no GCM token is stored. The state is saved before the GCM call so a
        // later setRegisterAlerts maps it to STATE_UNREGISTER.
        if (hasRegisteredGCM) {
            saveToSharedPrefsStartCalls(context, STATE_UNREGISTER_GCM);
            // Runs on the caller's thread, and GoogleCloudMessaging.unregister blocks on network
            // I/O.
            gcmUnregister(context);
            // Tells the alerts service with an opt-out of the stored token, then drops that token,
            // which GCM no longer delivers to, so a later register takes a new one.
            try {
                setRegisterAlerts(context, deviceGCMToken(context), false);
                saveToSharedPrefsGCMToken(context, null);
            } catch (Exception e) {
                PwLog.e(TAG, "There was an issue unregistering from alerts.", e);
            }
        }
    }

    /**
     * Always ends in register, which posts again whether or not a token is already stored.
     */
    protected static void applicationLaunch(Context context) {
        register(context);
    }

    /**
     * Returns null when no state was saved or after clearSharedPrefsStartCalls.
     */
    protected static String getStartCalls(Context context) {
        SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
        return sp.getString(PREFS_ALERTS_REGISTER_START_CALL, null);
    }

    /**
     * Registration is judged only by a stored token. GCM itself is not asked.
     */
    protected static boolean hasRegisteredGCM(Context context) {
        return gcmIsRegistered(context.getApplicationContext());
    }

    /**
     * This method is a convenience for
     * {@link #setRegisterAlerts(android.content.Context, String, boolean, boolean) setRegisterAlerts}
     * with a bypass value of <code>false</code>
     *
     * @param context      Application context.
     * @param deviceToken The GCM device token.
     * @param register     Whether to register or not.
     */
    protected static void setRegisterAlerts(Context context, String deviceToken, boolean register)
            throws IOException, EncryptionException, NoInternetException {
        setRegisterAlerts(context, deviceToken, register, false);
    }

    /**
     * Does work only when bypass is false and a start-call state is stored. Otherwise it returns
     * without posting or saving anything.
     */
    protected static void setRegisterAlerts(Context context, String deviceToken,
            boolean register, boolean bypassallforserverbandaid)
            throws IOException, EncryptionException, NoInternetException {
        Context ctx = context.getApplicationContext();
        SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
        String state = sp.getString(PREFS_ALERTS_REGISTER_START_CALL, null);
        String statetype = null;

        if (!bypassallforserverbandaid && state != null) {
            // Each *_GCM state moves on to its plain form before the post. Any other stored value,
            // including an already advanced STATE_REGISTER, still posts, but with statetype null,
            // so no re-register follows.
            if (state.equals(STATE_REGISTER_GCM)) {
                saveToSharedPrefsStartCalls(context, STATE_REGISTER);
                statetype = STATE_REGISTER;
            } else if (state.equals(STATE_UNREGISTER_GCM)) {
                saveToSharedPrefsStartCalls(context, STATE_UNREGISTER);
                statetype = STATE_UNREGISTER;
            } else if (state.equals(STATE_REREGISTER_GCM)) {
                saveToSharedPrefsStartCalls(context, STATE_REREGISTER);
                statetype = STATE_REREGISTER;
            }

            // The token is stored before the post. hasRegisteredGCM is therefore true even if the
            // post then throws.
            saveToSharedPrefsGCMToken(context, deviceToken);

            String registerUrl = Config.BASE_URL + "/registrations";
            String registerBody = getRegistrationBody(context, deviceToken, register);

            try {
                ServerUtilities.post(context, registerUrl, registerBody, false);

                // After a successful opt-out during a re-register, register writes
                // STATE_REGISTER_GCM and starts a fresh registration thread.
                if (!bypassallforserverbandaid && statetype != null
                        && statetype.equals(STATE_REREGISTER)
                        && !register) {
                    // If we're re-registering, and we just unregistered, we
                    // want to make sure that we register again.
                    register(context);
                }

                // Both flags are written only after the post returns without throwing.
                saveToSharedPrefsRegisterOnFirstInstall(ctx);
                saveToSharedPrefsIsRegistered(ctx, register);
            } catch (Exception e) {
                PwLog.e(TAG, "Error trying to register");
                // Every failure, including checked ones from the post, leaves here as a
                // RuntimeException. registerGCM catches and logs it.
                throw new RuntimeException(e);
            }
        }
    }

    private static String getRegistrationBody(Context context, String deviceToken, boolean register) {
        JSONObject json = new JSONObject();

        // isOptIn carries the register flag, so an unregister is a post with isOptIn false. All
        // keys are literals, so put does not throw for a null name.
        try {
            String sessionId = PwAlertsModule.getInstance().getCoreSession().getSessionId(context);

            json.put("schemaVersion", "1.0");
            json.put("applicationId", PwAlertsModule.getInstance().getCoreSession().getApplicationId());
            json.put("sessionId", sessionId);
            json.put("deviceToken", deviceToken);
            json.put("deviceId", PwAlertsModule.getInstance().getCoreSession().getSessionData().getDeviceId());
            json.put("deviceType", "android");
            json.put("isOptIn", register);
        } catch (JSONException e) {
            // passed in a string as a problem, unlikely to see this.
        }

        return json.toString();
    }

    /**
     * Clear the registration start_call for alerts out of shared preferences.
     *
     * @param context The application context.
     */
    protected static void clearSharedPrefsStartCalls(Context context) {
        context = context.getApplicationContext();
        SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
        Editor editor = sp.edit();
        // A null value removes the key, so getStartCalls returns null afterwards and
        // setRegisterAlerts will not post.
        editor.putString(PREFS_ALERTS_REGISTER_START_CALL, null);
        editor.commit();
    }

    /**
     * Each call starts its own thread. With no token, it fetches the sender ID, registers with GCM
     * and posts. With a token, it posts again using the stored token.
     */
    private static void registerGCM(final Context context) {
        new Thread() {
            @Override
            public void run() {
                if (!gcmIsRegistered(context)) {
                    StringBuilder sb = new StringBuilder(Config.S3_URL);
                    // For application ID 123 this gives S3_URL + "/123/config/gcmsettings.json".
                    sb.append("/").append(PwAlertsModule.getInstance().getCoreSession().getApplicationId()).append("/config/gcmsettings.json");
                    String url = sb.toString();

                    //bypasses the request to the server for SENDER_ID for tests
                    if (AlertsFactory.getInstance().isTestEnabled()) {
                        // In test mode the URL is never fetched, because the mock response below
                        // is used instead.
                        url = "pass";
                    }

                    try {
                        String jsonStr = null;

                        if (AlertsFactory.getInstance().isTestEnabled()) {
                            jsonStr = AlertsFactory.getInstance().getMockHttpResponse();
                        } else {
                            jsonStr = ServerUtilities.get(context, url);
                        }

                        PwLog.d(TAG, "registerGCM jsonStr is " + jsonStr);

                        // A null response means nothing is saved or posted. The JSON must hold
                        // alerts.senderId, or a JSONException skips registration.
                        if (jsonStr != null) {
                            JSONObject json = new JSONObject(jsonStr);
                            json = json.getJSONObject("alerts");
                            String senderId = json.getString("senderId");
                            // The sender ID is stored before GCM registration, so it is kept even
                            // if gcmRegister fails and returns null.
                            saveToSharedPrefsGCMSenderID(context, senderId);
                            String deviceToken = gcmRegister(context, senderId);
                            if (deviceToken != null)
                                setRegisterAlerts(context, deviceToken, true);
                        }
                    } catch (JSONException e) {
                        if (com.dorvofen.core.Config.DEBUG) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        PwLog.e(TAG, "There was an issue registering for alerts. " +
                                "Make sure there is a network connection " +
                                "and that the proper API keys are being set.");
                        e.printStackTrace();
                    } catch (NoInternetException e) {
                        PwLog.e(TAG, "There is no network connection, cannot register for alerts.");
                        e.printStackTrace();
                    } catch (EncryptionException e) {
                        PwLog.e(TAG, "There was an issue registering for GoogleCloudMessage, cannot register for alerts.");
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        PwLog.e(TAG, "There was a runtime issue, cannot register for alerts.");
                        e.printStackTrace();
                    } catch (Exception e) {
                        PwLog.e(TAG, "There was a unknown issue, cannot register for alerts.");
                        e.printStackTrace();
                    }
                } else {
                    SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
                    // The state is set again right before posting so setRegisterAlerts maps it to
                    // STATE_REGISTER.
                    sp.edit().putString(PREFS_ALERTS_REGISTER_START_CALL, PwAlertsRegister.STATE_REGISTER_GCM).commit();

                    try {
                        setRegisterAlerts(context, deviceGCMToken(context), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * The state is saved first so setRegisterAlerts treats the next post as a re-register and
     * calls register after the opt-out.
     */
    private static void reRegisterAlerts(Context context) {
        saveToSharedPrefsStartCalls(context, STATE_REREGISTER_GCM);
        gcmUnregister(context);
    }

    /**
     * Set to true after any successful post. Nothing here ever writes false.
     */
    private static void saveToSharedPrefsRegisterOnFirstInstall(Context context) {
        SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
        Editor editor = sp.edit();
        editor.putBoolean(PREFS_ALERTS_REGISTER_FIRST_INSTALL, true);
        editor.commit();
    }

    private static void saveToSharedPrefsIsRegistered(Context context, boolean type) {
        context = context.getApplicationContext();
        SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
        Editor editor = sp.edit();
        editor.putBoolean(PREFS_ALERTS_IS_REGISTERED, type);
        editor.commit();
    }

    /**
     * commit is synchronous, so the state is on disk before any thread started afterwards reads
     * it.
     */
    private static void saveToSharedPrefsStartCalls(Context context, String type) {
        SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
        Editor editor = sp.edit();
        editor.putString(PREFS_ALERTS_REGISTER_START_CALL, type);
        editor.commit();
    }

    static void saveToSharedPrefsGCMToken(Context context, String token) {
        SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
        Editor editor = sp.edit();
        editor.putString(PREFS_ALERTS_REGISTER_GCM_TOKEN, token);
        editor.commit();
    }

    /**
     * Returns null when no token has been stored.
     */
    public static String deviceGCMToken(Context context) {
        SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
        return sp.getString(PREFS_ALERTS_REGISTER_GCM_TOKEN, null);
    }

    static void saveToSharedPrefsGCMSenderID(Context context, String senderID) {
        SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
        Editor editor = sp.edit();
        editor.putString(PREFS_ALERTS_REGISTER_GCM_SENDER_ID, senderID);
        editor.commit();
    }

    public static String getGCMSenderID(Context context) {
        SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
        return sp.getString(PREFS_ALERTS_REGISTER_GCM_SENDER_ID, null);
    }

    /**
     * A null context gives false instead of an exception.
     */
    private static boolean gcmIsRegistered(Context context) {
        if (context == null)
            return false;

        String token = deviceGCMToken(context.getApplicationContext());
        // Only null counts as absent. An empty stored token counts as registered here, while
        // saveSubscriptions treats it as missing.
        return token != null;
    }

    // Registers the device to GCM services and returns the registration ID.
    // The registration ID is needed to send push notifications to this device.
    // Note this method communicates with the GCM server - and therefore
    // should be called on a background thread.
    private static String gcmRegister(Context context, String senderId) {
        // Returns null on IOException, and the caller then posts nothing.
        try {
            GoogleCloudMessaging gcm = AlertsFactory.getInstance().createGoogleCloudMessaging(context);
            return gcm.register(new String[]{senderId});
        } catch (IOException e) {
            PwLog.e(TAG, "Error in gcmRegister: " + senderId, e);
            return null;
        }
    }

    /**
     * Errors are only logged. The caller is not told whether GCM unregistered.
     */
    private static void gcmUnregister(Context context) {
        try {
            GoogleCloudMessaging gcm = AlertsFactory.getInstance().createGoogleCloudMessaging(context);
            gcm.unregister();
        } catch (IOException e) {
            PwLog.e(TAG, "Error in gcmUnregister.", e);
        }
    }
}
