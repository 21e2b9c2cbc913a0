/*
 * Gates Android log calls on one shared static level: a message is written only when logLevel is
 * at or below the method's threshold.
 */
package app.util;

import android.util.Log;

public class Logger2 {
    /**
     * With the default of 1, error, info and debug all log. Raising it to 4 keeps only error,
     * since its threshold is 5.
     */
    public static int logLevel = 1;

    public static void error(String tag, String msg) {
        if (logLevel <= 5) {
            Log.e(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (logLevel <= 2) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag,String msg){
        if(logLevel<=3){
            Log.i(tag,msg);
        }
    }

}
