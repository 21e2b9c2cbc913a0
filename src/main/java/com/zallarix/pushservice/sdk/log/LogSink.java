/*
 * Takes a tag and the message text at four levels; each implementation decides where the lines go.
 */
package com.zallarix.pushservice.sdk.log;

import android.content.Context;

/**
 * Where PushLog writes. An implementation named in the prefs key KEY_LOG_NAME needs a public
 * constructor with no parameters.
 */
public interface LogSink {
    void initialize(Context context);

    void debug(String tag, String content);

    void info(String tag, String content);

    void warn(String tag, String content);

    void error(String tag, String content);
}
