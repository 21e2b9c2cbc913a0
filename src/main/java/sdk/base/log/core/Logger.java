/*
 * Writes the base SDK helpers' debug messages to Android's log under their own tag.
 */
package sdk.base.log.core;

import android.util.Log;

/**
 * Log of the base SDK helpers.
 */
public class Logger {
    private static final String TAG = "SdkBase";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
