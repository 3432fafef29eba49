package com.dorvofen.alerts;

import android.content.Context;
import android.content.Intent;

import com.dorvofen.alerts.models.PwAlertExtras;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The test app's service, the default that GCMBroadcastReceiver starts. It keeps what it is given.
 */
public class GCMIntentService extends PwAlertsIntentService {

    static final List<Object> received = new CopyOnWriteArrayList<>();

    @Override
    public void onMessage(Context context, PwAlertExtras extras) {
        received.add(extras);
    }

    @Override
    public void onDelete(Context context, Intent intent) {
        received.add("deleted");
    }

    @Override
    public void onError(Context context, Intent intent) {
        received.add("error");
    }
}
