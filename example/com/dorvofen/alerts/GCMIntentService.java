/*
 * Prints each alert event that PwAlertsIntentService hands over to standard output: the alert text
 * with the extras fetched for it, a deletion on the server, or an error with the intent's extras.
 * A failed fetch is caught and printed with its cause, so the failure does not leave onMessage.
 */
package com.dorvofen.alerts;

import android.content.Context;
import android.content.Intent;

import com.dorvofen.alerts.models.PwAlertExtras;
import com.dorvofen.core.exceptions.PwException;

/**
 * The example app's alerts service: GCMBroadcastReceiver starts <package>.GCMIntentService, and
 * under Robolectric the app's package is the manifest's, com.dorvofen.alerts.
 */
public class GCMIntentService extends PwAlertsIntentService {

    @Override
    public void onMessage(Context context, PwAlertExtras extras) {
        System.out.println("Alert received: " + extras.getAlertMessage());
        try {
            // getExtraData can give null, as for push type 1 in PushTest, and then null is
            // printed.
            System.out.println("Its extras: " + getExtraData(context, extras));
        } catch (PwException e) {
            System.out.println("Its extras could not be fetched: " + e.getCause());
        }
    }

    @Override
    public void onDelete(Context context, Intent intent) {
        System.out.println("Alerts were deleted on the server");
    }

    @Override
    public void onError(Context context, Intent intent) {
        System.out.println("Alerts error: " + intent.getExtras());
    }
}
