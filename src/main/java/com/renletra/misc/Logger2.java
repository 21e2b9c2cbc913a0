/*
 * Writes the board's log lines through android.util.Log; info, debug, warn and verbose check
 * WebSdkConfig.logEnabled on every call, so switching it takes effect at once, and the one-letter
 * names just forward.
 */
package com.renletra.misc;

import android.util.Log;

/** The board's log: errors always, the rest only while WebSdkConfig.logEnabled is on. */
public class Logger2 {
    private static final String TAG = "WebSdk";

    public static void log(String tag, String msg) {
        if (WebSdkConfig.logEnabled) Log.i(tag, msg);
    }

    public static void i(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (WebSdkConfig.logEnabled) Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * Errors bypass the switch and are always written.
     */
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    /**
     * Uses the shared WebSdk tag, as do warn and verbose.
     */
    public static void info(String msg) {
        log(TAG, msg);
    }

    public static void warn(String msg) {
        if (WebSdkConfig.logEnabled) Log.w(TAG, msg);
    }

    public static void verbose(String msg) {
        if (WebSdkConfig.logEnabled) Log.v(TAG, msg);
    }
}
