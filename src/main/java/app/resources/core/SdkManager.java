/*
 * Keeps the state of one board session in a lazily created instance: the page's two callbacks live
 * in static fields, while the bridge's handlers, queued messages and photo selection live in the
 * instance, and reset ends a session by dropping most of it. Getters hand out the live
 * collections, so changes callers make are seen by everyone.
 */
package app.resources.core;

import android.app.Activity;

import com.renletra.misc.CallbackMap;
import com.renletra.misc.OnWebCallBack;
import com.renletra.misc.OnWebViewCloseCallBack;
import com.renletra.misc.WVJBMessage;
import com.renletra.misc.WVJBWebViewClient;

import java.util.ArrayList;
import java.util.List;

import app.resources.selection.SelectedPhotoManager;

/** State of one board session: its callbacks, the bridge's handlers and queued messages, the photo selection. */
public class SdkManager {

    /** Goes back as the Back key would, in the activity the board last worked in. */
    public class Navigator {
        /**
         * Acts on whichever activity setActivity stored last; before that, or after null, it does
         * nothing.
         */
        public void goBack() {
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    private static SdkManager instance = null;
    private static OnWebCallBack webCallBack = null;
    private static OnWebViewCloseCallBack closeCallBack = null;

    public boolean webViewOpened = false;

    private final CallbackMap<String, WVJBWebViewClient.WVJBHandler> messageHandlers = new CallbackMap<>();
    private final List<WVJBMessage> pendingMessages = new ArrayList<>();
    private final SelectedPhotoManager selectedPhotoManager = new SelectedPhotoManager();
    private final Navigator navigator = new Navigator();
    private Activity activity;

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /**
     * getCallback returns the message callback, while getCallBack with a capital B returns the
     * close callback; the two are easy to confuse.
     */
    public static OnWebCallBack getCallback() {
        return webCallBack;
    }

    public static void setWebViewCallback(OnWebCallBack callback) {
        webCallBack = callback;
    }

    public static OnWebViewCloseCallBack getCallBack() {
        return closeCallBack;
    }

    public static void setWebViewCloseCallback(OnWebViewCloseCallBack callback) {
        closeCallBack = callback;
    }

    public CallbackMap<String, WVJBWebViewClient.WVJBHandler> getMessageHandlers() {
        return messageHandlers;
    }

    public List<WVJBMessage> getPendingMessages() {
        return pendingMessages;
    }

    public SelectedPhotoManager getSelectedPhotoManager() {
        return selectedPhotoManager;
    }

    /**
     * Same object as getSelectedPhotoManager.
     */
    public SelectedPhotoManager getSelectedManager() {
        return selectedPhotoManager;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Ends the session: callbacks, queued messages and the selection are dropped. */
    public void reset() {
        // Clearing the selection also unticks each photo in it; the message handlers and the
        // stored activity are kept.
        webCallBack = null;
        closeCallBack = null;
        pendingMessages.clear();
        selectedPhotoManager.clear();
        webViewOpened = false;
    }
}
