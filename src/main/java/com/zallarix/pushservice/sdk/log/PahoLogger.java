/*
 * Adapts the Paho MQTT client's Logger interface to PushLog. Every level-specific method checks
 * isLoggable, which ignores the level and returns one static switch, so all levels are on or off
 * together. When logging is on, each line goes out with an empty tag, whatever its Paho level, and
 * a digit prefix records the original level. The generic log and trace entry points and the setup
 * hooks do nothing.
 */
package com.zallarix.pushservice.sdk.log;

import org.eclipse.paho.client.mqttv3.logging.Logger;

import java.util.Arrays;
import java.util.ResourceBundle;

/**
 * Logger for the Paho MQTT client; forwards messages to PushLog at info level.
 */
public class PahoLogger implements Logger {
    /**
     * Static, so setEnabled switches logging for every PahoLogger instance at once; it starts off,
     * so nothing is written until setEnabled(true) is called.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean isEnabled) {
        PahoLogger.enabled = isEnabled;
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String msg) {
        // Each line is the level prefix, then the class, the method in parentheses and the
        // message: config("Conn","run","up") becomes "4-Conn(run)up". Config uses prefix 4.
        if (isLoggable(CONFIG)) {
            PushLog.infoWithTag("", "4-" + sourceClass + "("
                    + sourceMethod + ")" + msg);
        }
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String msg, Object[] params) {
        if (isLoggable(CONFIG)) {
            // Parameters follow a dash in the form Arrays.toString gives them, e.g. {1, "a"}
            // becomes "-[1, a]"; a null array becomes "-null".
            PushLog.infoWithTag("", "4-" + sourceClass + "("
                    + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String msg, Object[] params,
                       Throwable thrown) {
        if (isLoggable(CONFIG)) {
            // The throwable is not written here; the line is the same text as in the params-only
            // variant.
            PushLog.infoWithTag("", "4-" + sourceClass + "("
                    + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(FINE)) {
            // Fine uses prefix 5.
            PushLog.infoWithTag("", "5-" + sourceClass + "("
                    + sourceMethod + ")" + msg);
        }
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg, Object[] params) {
        // Same params format as config, with prefix 5.
        if (isLoggable(FINE)) {
            PushLog.infoWithTag("", "5-" + sourceClass + "("
                    + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg, Object[] params,
                     Throwable thrown) {
        if (isLoggable(FINE)) {
            // Unlike the other throwable variants, this one appends the throwable's message after
            // a further dash.
            PushLog.infoWithTag("", "5-" + sourceClass + "("
                    + sourceMethod + ")" + msg + "-" + Arrays.toString(params)
                    + "-" + thrown.getMessage());
        }
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(FINER)) {
            // Finer uses prefix 6.
            PushLog.infoWithTag("", "6-" + sourceClass + "("
                    + sourceMethod + ")" + msg);
        }
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg, Object[] params) {
        if (isLoggable(FINER)) {
            PushLog.infoWithTag("", "6-" + sourceClass + "("
                    + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg, Object[] params,
                      Throwable thrown) {
        if (isLoggable(FINER)) {
            // The throwable is dropped here, as in the config variant.
            PushLog.infoWithTag("", "6-" + sourceClass + "("
                    + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(FINEST)) {
            // Finest uses prefix 7, the highest in use.
            PushLog.infoWithTag("", "7-" + sourceClass + "("
                    + sourceMethod + ")" + msg);
        }
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg, Object[] params) {
        if (isLoggable(FINEST)) {
            PushLog.infoWithTag("", "7-" + sourceClass + "("
                    + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg, Object[] params,
                       Throwable thrown) {
        if (isLoggable(FINEST)) {
            PushLog.infoWithTag("", "7-" + sourceClass + "("
                    + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(INFO)) {
            // Info uses prefix 3.
            PushLog.infoWithTag("", "3-" + sourceClass + "("
                    + sourceMethod + ")" + msg);
        }
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg, Object[] params) {
        // Same params format as the other variants, with prefix 3.
        if (isLoggable(INFO)) {
            PushLog.infoWithTag("", "3-" + sourceClass + "("
                    + sourceMethod + ")"
                    + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg, Object[] params,
                     Throwable thrown) {
        if (isLoggable(INFO)) {
            PushLog.infoWithTag("", "3-" + sourceClass + "("
                    + sourceMethod + ")"
                    + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public boolean isLoggable(int level) {
        // The level argument is ignored; the result depends only on the static switch.
        return enabled;
    }

    @Override
    public void severe(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(SEVERE)) {
            // Severe uses prefix 1, the lowest, yet it is still written through infoWithTag like
            // every other level.
            PushLog.infoWithTag("", "1-" + sourceClass + "("
                    + sourceMethod + ")"
                    + msg);
        }
    }

    @Override
    public void severe(String sourceClass, String sourceMethod, String msg, Object[] params) {
        // The severe params variant follows the same format with prefix 1.
        if (isLoggable(SEVERE)) {
            PushLog.infoWithTag("", "1-" + sourceClass + "("
                    + sourceMethod + ")"
                    + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void severe(String sourceClass, String sourceMethod, String msg, Object[] params,
                       Throwable thrown) {
        if (isLoggable(SEVERE)) {
            PushLog.infoWithTag("", "1-" + sourceClass + "("
                    + sourceMethod + ")"
                    + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(WARNING)) {
            // Warning uses prefix 2.
            PushLog.infoWithTag("", "2-" + sourceClass + "("
                    + sourceMethod + ")" + msg);
        }
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg, Object[] params) {
        if (isLoggable(WARNING)) {
            PushLog.infoWithTag("", "2-" + sourceClass + "("
                    + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg, Object[] params,
                        Throwable thrown) {
        if (isLoggable(WARNING)) {
            // The throwable is dropped here too.
            PushLog.infoWithTag("", "2-" + sourceClass + "("
                    + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    /**
     * Resource names are not kept; every line carries the empty tag.
     */
    @Override
    public void setResourceName(String logContext) {
    }

    @Override
    public void dumpTrace() {
    }

    @Override
    public String formatMessage(String msg, Object[] inserts) {
        // Returns the same constant for any message and inserts; no substitution is performed.
        return "";
    }

    /**
     * No message catalog is loaded, so the msg text is written as given, without lookup.
     */
    @Override
    public void initialise(ResourceBundle messageCatalog, String loggerID, String physResourceBundle) {
    }

    /**
     * Calls through the generic log entry point are discarded even when logging is enabled.
     */
    @Override
    public void log(int level, String sourceClass, String sourceMethod, String msg, Object[] params,
                    Throwable thrown) {
    }

    /**
     * Trace calls are discarded in the same way.
     */
    @Override
    public void trace(int level, String sourceClass, String sourceMethod, String msg,
                      Object[] params, Throwable thrown) {
    }
}
