/*
 * Passes each SDK log call straight to the matching android.util.Log level with the caller's tag,
 * so filtering is left to the Android log.
 */
package com.dorvofen.core;

import android.util.Log;

/**
 * Log of the SDK, written to the Android log.
 */
public final class PwLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
