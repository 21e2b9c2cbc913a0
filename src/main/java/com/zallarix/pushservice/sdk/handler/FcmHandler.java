/*
 * Registers with Firebase Cloud Messaging through FireBaseUtils and turns its two callbacks into
 * PushProxy calls. A new token becomes a BoundApplicationInfo passed to onBindSuccess. Each
 * incoming payload becomes a PushMessage passed to onReceiveCustomMessage. Both calls use the
 * application context.
 */
package com.zallarix.pushservice.sdk.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.zallarix.pushservice.sdk.PushProxy;
import com.zallarix.pushservice.sdk.fcm.FireBaseUtils;
import com.zallarix.pushservice.sdk.fcm.IFCMMsgCallback;
import com.zallarix.pushservice.sdk.fcm.IFCMTokenCallback;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.CommonContentMessage;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

public class FcmHandler extends PushHandler {
    @Override
    boolean isSupported() {
        // Only the API level is checked here, requiring API 14 or above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Override
    void registerPush(final Context context, PushParam pushParam) {
        PushLog.debug("use FCM push");
        // The callbacks run after registration returns, so they capture the application context
        // rather than the context that was passed in.
        final Context appContext = context.getApplicationContext();
        // The passed context must be an Activity because it is cast here; any other Context throws
        // ClassCastException.
        FireBaseUtils.register((Activity) context, new IFCMTokenCallback() {
            @Override
            public void updateToken(String fcmToken) {
                BoundApplicationInfo boundApplicationInfo = new BoundApplicationInfo();
                // The channel code is appended to the token: token "abc" gives deviceId "abc_5".
                boundApplicationInfo.deviceId = fcmToken + "_" + "5";
                PushProxy.onBindSuccess(boundApplicationInfo, appContext);
            }
        });
        FireBaseUtils.setMsgCallback(new IFCMMsgCallback() {
            @Override
            public void receiveMsg(String payload) {
                PushMessage pushMessage = new PushMessage();
                // getBytes uses the platform default charset. The same string is also stored as
                // the notification text.
                pushMessage.payload = payload.getBytes();
                pushMessage.commonContentMessage = new CommonContentMessage();
                pushMessage.commonContentMessage.notificationText = payload;
                PushProxy.onReceiveCustomMessage(pushMessage, appContext);

            }
        });
    }

    @Override
    public String getName() {
        return "fcm";
    }

    @Override
    String[] getTags() {
        return null;
    }
}
