package com.dorvofen.core;

import android.content.Context;

import com.dorvofen.core.internal.Event;
import com.dorvofen.core.internal.ServerUtilities;

/**
 * Sends analytics events to the analytics server.
 */
public final class AnalyticsUtils {

    private static final String TAG = "AnalyticsUtils";

    /**
     * Posts the event's body to its URL on a thread of its own. A failure is only logged.
     */
    public static void addEvent(final Context context, final Event event) {
        new Thread() {
            @Override
            public void run() {
                try {
                    ServerUtilities.post(context, event.getUrl(), event.getBody(), false);
                } catch (Exception e) {
                    PwLog.e(TAG, "Could not send the event of session " + event.getSessionId(), e);
                }
            }
        }.start();
    }
}
