/*
 * Small helpers shared by the core: private shared preferences by name, a UTC timestamp string,
 * and a readable dump of a Bundle.
 */
package com.dorvofen.core.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class Utils {

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * @return The time now in UTC, e.g. "2026-12-16T22:47:02.000+0000".
     */
    public static String getCurrentTimeFormatted() {
        // A formatter is made on each call, so no SimpleDateFormat, which is not thread-safe, is
        // shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        // Without this the device's zone would be used, and Z would print its offset, such as
        // +0100.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * @return One "key = value" line for each entry of the bundle.
     */
    public static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // bundle.get gives the raw value, so a null value prints as "null".
            sb.append(key).append(" = ").append(bundle.get(key)).append('\n');
        }
        return sb.toString();
    }
}
