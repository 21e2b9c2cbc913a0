/*
 * Bridges page requests to the host app through SdkManager's callback and sends the host's replies
 * and messages back to the page. All state is static, so the most recently constructed client is
 * the one the static senders use: init stores it and creates a new callbacks array and a
 * main-thread Handler. Each page request gets an integer id, and its response callback is stored
 * under that id until the host answers once through callbackToJS. Every entry point returns early
 * while SdkConfig.enabled is false.
 */
package com.renletra.misc;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.webkit.WebView;

import org.json.JSONObject;

import app.resources.core.SdkManager;

public class SdkWebViewClient extends WVJBWebViewClient {

    public static final String TAG = SdkWebViewClient.class.getSimpleName();

    /**
     * Set by init to the latest client, and nulled by clear.
     */
    public static SdkWebViewClient mSdkWebViewClient = null;

    /**
     * Maps request id to the page's response callback. Each init replaces the array, so callbacks
     * pending on an earlier client are lost.
     */
    static SparseArray<WVJBResponseCallback> callbacks = null;

    private static Handler mainHandler;

    public SdkWebViewClient(WebView webView) {
        // Passed to the superclass as its default handler, so it receives page messages that carry
        // no handler name.
        super(webView, new WVJBHandler() {
            @Override
            public void request(final Object data, WVJBResponseCallback callback) {
                if (!SdkConfig.enabled) {
                    return;
                }

                if (callbacks != null) {
                    // The callback is null when the page sent no callbackId; the id is still
                    // handed to the host.
                    callbacks.put(mCallbackId, callback);

                    if (SdkManager.getCallback() != null) {
                        SdkManager.getCallback().callback(mCallbackId, data);
                    }
                }

                // The id advances even when callbacks is null. An int cannot exceed MAX_VALUE, so
                // the reset happens on reaching it and ids run from 0 to MAX_VALUE-1.
                mCallbackId++;
                if (mCallbackId >= Integer.MAX_VALUE) {
                    mCallbackId = 0;
                }
            }
        });
        init();
    }

    public static int mCallbackId = 0;

    /**
     * The answer is delivered on the UI thread, and enabled is checked again there because it may
     * change before the runnable runs.
     */
    public static void callbackToJS(Activity activity, final int callbackId, final JSONObject params) {
        if (!SdkConfig.enabled) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!SdkConfig.enabled) {
                    return;
                }

                if (callbacks != null) {
                    WVJBResponseCallback mCallback = callbacks.get(callbackId);

                    if (mCallback != null) {
                        mCallback.callback(params);
                    }
                    // The entry is deleted even when no callback was found, so each id is answered
                    // at most once.
                    callbacks.delete(callbackId);
                }
            }
        });
    }

    /**
     * Removing the posted runnables drops sendParamsToJS calls that have not run yet; the
     * callbacks array is left in place.
     */
    public static void clear() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        mainHandler = null;
        mSdkWebViewClient = null;
    }

    private void init() {
        mSdkWebViewClient = this;
        callbacks = new SparseArray<WVJBResponseCallback>();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * data is turned into a JSONObject through its toString. A parse error, or null data, ends in
     * the catch and nothing is sent.
     */
    public static void sendParamsToJS(final String handlerName, final Object data,
                                      final WVJBResponseCallback callback) {
        if (!SdkConfig.enabled) {
            return;
        }
        // Posts only between init and clear.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSdkWebViewClient != null) {
                        try {
                            mSdkWebViewClient.callHandler(handlerName,
                                    new JSONObject(data.toString()), callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Only registers the handler under the name in SdkManager's shared map; nothing is sent.
     */
    public static void sendParamsToJS(final String handlerName,
                                      final WVJBHandler handler) {
        if (!SdkConfig.enabled) {
            return;
        }

        SdkManager.getInstance().getMessageHandlers()
                .put(handlerName, handler);
    }

    public static void sendParamsToJS(final String handlerName, final Object args,
                                      final WVJBHandler handler) {
        if (!SdkConfig.enabled) {
            return;
        }

        final WVJBMessage msg = new WVJBMessage();
        if (args != null) {
            msg.data = args;
        }
        if (handlerName != null) {
            msg.handlerName = handlerName;
        }

        // The message waits in SdkManager's pending list until a client's onPageFinished
        // dispatches and clears that list.
        SdkManager.getInstance().getPendingMessages().add(msg);
        SdkManager.getInstance().getMessageHandlers()
                .put(handlerName, handler);
    }

}
