/*
 * Routes all SDK logging through one static LogSink chosen at init. init reads a sink class name
 * that saveLoggerClassName stored in shared preferences, creates it by reflection, falls back to
 * the built-in XLogLogger, and then initializes the sink. Every level method forwards to the sink
 * with its tag and swallows any Throwable the sink throws. The built-in sink writes through
 * Tencent Mars xlog into the external cache and deletes the oldest files once 30 or more exist.
 */
package com.zallarix.pushservice.sdk.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.XLogManager;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class PushLog {

    /**
     * Not checked by the level methods; it reaches only the xlog setup in XLogLogger.initialize
     * and the init message, so setLogEnabled must run before init to affect xlog.
     */
    private static boolean enabled = false;

    /**
     * Null until init runs; until then every log call is dropped without error.
     */
    private static LogSink sink;

    /**
     * Set in init before the sink initializes, because XLogLogger builds its file name from it.
     */
    private static String processName;

    public static void debug(String content) {
        debugWithTag("", content);
    }

    public static void debugWithTag(String tag, String content) {
        if (sink != null) {
            try {
                sink.debug(tag, content);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public static void error(String content) {
        errorWithTag("", content);
    }

    public static void errorWithTag(String tag, String content) {
        if (sink != null) {
            try {
                sink.error(tag, content);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * A stored class needs a public no-argument constructor. If the class cannot be found,
     * accessed or instantiated, the error is printed and XLogLogger is used instead. An absent or
     * empty name goes straight to XLogLogger.
     */
    private static LogSink createLogger(Context context) {
        SharedPreferences storage = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE",
                Context.MODE_PRIVATE);
        String className = storage.getString("KEY_LOG_NAME", null);
        if (!TextUtils.isEmpty(className)) {
            try {
                return (LogSink) Class.forName(className).newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return new XLogLogger();
    }

    public static void info(String content) {
        infoWithTag("", content);
    }

    public static void infoWithTag(String tag, String content) {
        if (sink != null) {
            try {
                sink.info(tag, content);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public static void init(Context context, String processName) {
        sink = createLogger(context);
        PushLog.processName = processName;
        try {
            // If initialize fails, the error is printed and the sink is still kept for later
            // calls.
            sink.initialize(context);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        debug("logTool init, logout: " + enabled + ", logger: " + sink.getClass().getName()
                + ", processName: " + processName);
    }

    public static boolean isLogEnabled() {
        return enabled;
    }

    public static void setLogEnabled(boolean enabled) {
        PushLog.enabled = enabled;
    }

    /**
     * commit writes synchronously; the new class takes effect at the next init, not on the current
     * sink.
     */
    public static void saveLoggerClassName(Context context, String loggerClassName) {
        SharedPreferences.Editor storage = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE",
                Context.MODE_PRIVATE).edit();
        storage.putString("KEY_LOG_NAME", loggerClassName);
        storage.commit();
    }

    public static void warn(String content) {
        warnWithTag("", content);
    }

    public static void warnWithTag(String tag, String content) {
        if (sink != null) {
            try {
                sink.warn(tag, content);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private static class XLogLogger implements LogSink {
        /**
         * Static, so the xlog setup and the cache clean run once per process, even if init is
         * called again with a different context.
         */
        private static boolean initialized = false;

        /**
         * Keeps the maxFilesCount newest files for this app. With 33 matching files, the list is
         * sorted oldest first and indices 0 to 2 are deleted; with exactly 30, the loop runs zero
         * times.
         */
        private static void cleanLogCache(String path, String appName) {
            PushLog.debug("cleanLogCache path =" + path);
            File logDir = new File(path);
            final int maxFilesCount = 30;
            List<File> logFileList = new LinkedList<>();
            String pushLogPrefix = "pushLog_";
            File[] files = logDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    String fileName = file.getName();
                    // The prefix match covers the files of every process of this app, since the
                    // process name comes after the app name.
                    if (fileName.startsWith(pushLogPrefix + appName)) {
                        logFileList.add(file);
                        PushLog.debug(
                                "find log file, fileName = " + fileName);
                    }
                }
            } else {
                PushLog.debug("cleanLogCache directory is non-existent!");
                return;
            }
            if (logFileList.size() >= maxFilesCount) {
                Collections.sort(logFileList, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        // Compares by the sign of the long difference rather than casting it to
                        // int, which could overflow and flip the order.
                        long diff = f1.lastModified() - f2.lastModified();
                        if (diff > 0) {
                            return 1;
                        } else if (diff == 0) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
                for (int i = 0; i < logFileList.size() - maxFilesCount; i++) {
                    if (logFileList.get(i).delete()) {
                        PushLog.debug(
                                "delete success, fileName = " + logFileList.get(i).getName());
                    } else {
                        PushLog.error(
                                "delete failed, fileName = " + logFileList.get(i).getName());
                    }
                }
            }
        }

        @Override
        public void debug(String tag, String content) {
            Log.d(tag, content);
        }

        @Override
        public void initialize(Context context) {
            if (initialized) {
                PushLog.debug("xlog initialized!");
                return;
            }
            // Set before the setup work, so a failed initXLog is not retried on a later init.
            initialized = true;
            String appName = context.getPackageName();
            String logPath = context.getExternalCacheDir().getPath() + File.separator
                    + "push" + File.separator
                    + "logs" + File.separator;
            try {
                // The name prefix matches what cleanLogCache looks for, and it includes the
                // process name so each process writes its own files.
                XLogManager.initXLog(enabled, logPath, "pushLog_" + appName + "_"
                        + processName, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cleanLogCache(logPath, appName);
        }

        @Override
        public void error(String tag, String content) {
            Log.e(tag, content);
        }

        @Override
        public void warn(String tag, String content) {
            Log.w(tag, content);
        }

        @Override
        public void info(String tag, String content) {
            Log.i(tag, content);
        }
    }
}
