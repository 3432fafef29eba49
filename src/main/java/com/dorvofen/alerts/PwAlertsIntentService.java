package com.dorvofen.alerts;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorvofen.alerts.models.PwAlertExtras;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.PwException;
import com.dorvofen.core.internal.ServerUtilities;
import com.dorvofen.core.internal.Utils;

import org.json.JSONObject;

/**
 * INTERNAL USE ONLY
 *
 * Base class for services used by the broadcast manager when handling broadcasted messages from
 * GCM service.  When the app's broadcast receiver is fired from the broadcast manager, it's
 * important to run your processing in a background service. To make it easy to implement this
 * pattern, the SDK includes this class.  It dispatches messages from incoming intents to the
 * {@link #onMessage(android.content.Context, com.dorvofen.alerts.models.PwAlertExtras)}
 * method.
 *
 * <p>Methods onDelete() and onError() must also be implemented.
 */
public abstract class PwAlertsIntentService extends IntentService {
    private static final String TAG = PwAlertsIntentService.class.getSimpleName();

    protected PwAlertsIntentService() {
        super("PwAlertsIntentService");
    }

    protected PwAlertsIntentService(String name) {
        super(name);
    }

    /**
     * Final so subclasses implement only onMessage, onDelete and onError, while dispatch and wake
     * lock release stay in one place.
     */
    @Override
    protected final void onHandleIntent(Intent intent) {
        // Exceptions from dispatch or from the subclass handlers are logged here and not rethrown.
        try {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            // An intent with empty extras reaches no handler, but the wake lock is still released
            // in finally.
            if (!extras.isEmpty()) { // has effect of unparcelling Bundle
                // Message types other than these three are dropped without a callback.
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    onError(getApplicationContext(), intent);
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    onDelete(getApplicationContext(), intent);
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    onMessage(getApplicationContext(), intent);
                }
            }
        } catch (Exception e) {
            PwLog.e(TAG, "Error in onHandleIntent", e);
        } finally {
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GCMBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Called when the GCM library receives new data alert.  The message is
     * parsed in to a {@link PwAlertExtras} object and passed into
     * the implemented {@link #onMessage(android.content.Context, com.dorvofen.alerts.models.PwAlertExtras)}.
     *
     * @param context: Application context.
     * @param intent: The GCM intent containing the alert payload.
     */
    protected void onMessage(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        PwAlertExtras extras = parseAlert(bundle);

        // Payloads that fail to parse never reach the subclass's onMessage.
        if (extras == null) {
            PwLog.d(TAG, "Incoming alert's data is not recognized.");
            return;
        }

        onMessage(context, extras);
    }

    /**
     * Gets the details of the extra data packet for a received GCM Payload
     *
     * @param context: Application context.
     * @param extras: PwAlertExtras obtained from onMessage payload.
     *
     * @return Returns a JSONObject in which content is specific to the alert payload
     */
    public static JSONObject getExtraData(Context context, PwAlertExtras extras)
            throws PwException {

        if (extras == null) {
            PwLog.w(TAG, "Not fetching extra payload because the extras are null");
            return null;
        }

        // The URL starts from S3_URL. For PID "abc", type 0 with application id "42" gives S3_URL
        // + "/42/events/abc.json", and type 2 gives S3_URL + "/custom/events/abc.json".
        StringBuilder sb = new StringBuilder(Config.S3_URL);

        int dataPushType = extras.getDataPushType();

        switch (dataPushType) {
            case 0:
                // This is a dynamic push id, append json extension
                sb.append("/")
                .append(PwAlertsModule.getInstance().getCoreSession().getApplicationId())
                .append("/events/")
                .append(extras.getDataPID())
                .append(".json");
                break;
            case 1:
                // This is a static push id and has no URL yet.  Don't proceed
                return null;
            case 2:
                // This is a custom push id, append json extension
                sb.append("/custom/events/")
                .append(extras.getDataPID())
                .append(".json");
                break;
            default:
                // We don't know what type this is
                PwLog.w(TAG, "Unknown dataPushType in getExtraData");
                return null;
        }

        String url = sb.toString();
        PwLog.d(TAG, "getExtraData url is " + url);

        // A null server result gives null. Any other failure, including a body that is not valid
        // JSON, is wrapped in PwException.
        try {
            String result = ServerUtilities.get(context, url);

            if (result == null) {
                return null;
            }

            return new JSONObject(result);
        } catch (Exception e) {
            throw new PwException(e);
        }
    }

    /**
     * Parses the incoming GCM Payload in to a PwAlertExtras object.
     *
     * @param bundle: Bundle of the intoming GCM payload.
     *
     * @return PwAlertExtras object.
     */
    protected PwAlertExtras parseAlert(Bundle bundle) {
        // A null bundle gives null, which onMessage treats the same as unrecognized data.
        if (bundle == null) {
            PwLog.d(TAG, "Alerts header info:\n bundle is null");
            return null;
        }
        // Parse errors are logged and turned into null so they do not escape into onHandleIntent.
        try {
            PwLog.d(TAG, "Alerts header info:\n" + Utils.printBundle(bundle));
            PwAlertExtras alertExtras = new PwAlertExtras();
            alertExtras.parseExtra(bundle);
            return alertExtras;
        } catch (Exception e) {
            PwLog.e(TAG, "Error in parseAlert", e);
            return null;
        }
    }

    /**
     * Called when an alert is received with data.
     *
     * @param context: Application context.
     * @param extras: The parsed alert payload.
     */
    public abstract void onMessage(Context context, PwAlertExtras extras);
    /**
     * Called when the GCM server tells pending messages have been deleted.
     *
     * @param context: Application context.
     * @param intent: The intent that contains more information about the deleted
     *        messages.
     */
    public abstract void onDelete(Context context, Intent intent);

    /**
     * Called when there is an error sending a message.
     *
     * @param context: Application context.
     * @param intent: The intent that contains the error message.
     */
    public abstract void onError(Context context, Intent intent);
}
