package com.dorvofen.alerts.internal;

/**
 * Common is a class to hold general purpose constants.
 *
 */
public final class Common {
    /**
     * Tag used for log
     */
    public static final String TAG = "DORVOFEN_ALERTS";

    /**
     * Key used to send the alert data (JSON) from Notification to Activity.
     * This is used by internal code.
     */
    public static final String NOTIFICATION_INTENT_KEY =
            "com.dorvofen.alerts.alertdata";

    /**
     * Device Id
     */
    public static final String STORED_DEVICE_ID =
            "com.dorvofen.alerts.deviceid";

    /**
     * Pid for event
     */
    public static final String STORED_ALERT_PID =
            "com.dorvofen.alerts.pid";

    /**
     * Pids for event
     */
    public static final String STORED_ALERT_PIDS =
            "com.dorvofen.alerts.pids";

    /**
     * Uses the same com.dorvofen.alerts prefix as the other keys.
     */
    public static final String ALERTS_ANALYTICS_ID =
            "com.dorvofen.alerts.analytics";
}
