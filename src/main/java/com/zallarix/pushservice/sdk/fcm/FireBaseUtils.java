/*
 * Bridges Firebase Cloud Messaging to the app through two static callbacks. register checks Google
 * Play services, stores the token callback and requests the current token asynchronously. That
 * token, and later refreshes from the messaging service, arrive through updateToken. Custom
 * message content goes through receiveMsg to the callback set with setMsgCallback. Both callbacks
 * run on the main thread through a posted Runnable, and the topic calls go straight to
 * FirebaseMessaging.
 */
package com.zallarix.pushservice.sdk.fcm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class FireBaseUtils {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static final boolean FLAG_MAIN_PROCESS_LIMIT = false;
    private static final boolean FLAG_CKECK_STATUS = false;

    /**
     * Shared by every caller in the process; while a callback is null, deliveries for it are
     * dropped, not queued.
     */
    private static IFCMMsgCallback sMsgCallback = null;
    private static IFCMTokenCallback sTokenCallback = null;

    /**
     * True only when Play services report SUCCESS; any other status, such as missing or outdated,
     * counts as unavailable.
     */
    private static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        return result == ConnectionResult.SUCCESS;
    }

    public static void log(String msg) {
        PushLog.debug("FireBasePush" + msg);
    }

    /**
     * Ignores the message when no message callback is set or the text is null or empty; otherwise
     * delivery happens later on the main looper, not on the calling thread.
     */
    public static void receiveMsg(final String msg) {
        if (null != sMsgCallback && !TextUtils.isEmpty(msg)) {
            log("receiveMsg msg " + msg);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sMsgCallback.receiveMsg(msg);
                }
            });
        }
    }

    /**
     * Returns true as soon as the token request is issued, not when a token arrives. Returns false
     * when the callback is null or Play services are unavailable, and the stored callback is then
     * left as it was.
     */
    public static boolean register(Activity activity, IFCMTokenCallback callback) {
        if (callback == null) {
            log("fcm  callback is null");
            return false;
        }
        if (!checkPlayServices(activity)) {
            log("no support google play");
            return false;
        }
        sTokenCallback = callback;
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // A failed fetch is only logged; the callback is never told about it.
                if (!task.isSuccessful()) {
                    log("Fetching FCM registration token failed:" + task.getException().getMessage());
                    return;
                }
                try {
                    String token = task.getResult();
                    if (token != null) {
                        updateToken(token);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    public static void setMsgCallback(IFCMMsgCallback callback) {
        sMsgCallback = callback;
    }

    public static void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    /**
     * Clears only the token callback; the message callback and any topic subscriptions stay as
     * they are.
     */
    public static void unregister() {
        sTokenCallback = null;
    }

    public static void unsubscribeFromTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    public static void updateToken(final String token) {
        if (null != sTokenCallback && !TextUtils.isEmpty(token)) {
            log("update token " + token);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // unregister may have run since the post.
                    if (sTokenCallback != null) {
                        sTokenCallback.updateToken(token);
                    }
                }
            });
        }
    }

}
