/*
 * Sends the upload helpers' debug, info and error messages to Android's log, all under one fixed
 * tag so they can be filtered together.
 */
package lib.upload.core.util;

import android.util.Log;

/**
 * Log of the upload helpers.
 */
public class Logger {
    private static final String TAG = "UploadData";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
