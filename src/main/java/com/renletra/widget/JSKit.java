/*
 * Receives strings from page script, which arrive off the UI thread, and passes each one to a
 * listener on the activity's UI thread.
 */
package com.renletra.widget;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * One page command, added to the WebView under the command's name. The page calls
 * window.&lt;name&gt;.postMessage(jsonText); the listener runs on the UI thread.
 */
public class JSKit {

    public interface OnMessageListener {
        void onMessage(String msg);
    }

    private final Activity activity;
    private final OnMessageListener listener;

    public JSKit(Activity activity, OnMessageListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The annotation is what exposes this method to script; without it the page cannot call the
     * method. The Runnable hops to the UI thread because WebView calls arrive on another thread.
     */
    @JavascriptInterface
    public void postMessage(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onMessage(msg);
            }
        });
    }
}
