/*
 * Receives Firebase messages and turns data payloads into app events. A data payload whose
 * isCustom value is true has its content text handed to FireBaseUtils.receiveMsg. Any other data
 * payload is read as a title and body, packed into a PushMessage and broadcast to
 * ApplicationSideReceiver in this app. Notification payloads are only logged, and new tokens are
 * forwarded to FireBaseUtils.updateToken.
 */
package com.zallarix.pushservice.sdk.fcm;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zallarix.pushservice.sdk.ApplicationSideReceiver;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.CommonContentMessage;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;
import com.zallarix.pushservice.sdk.util.PushIntentSender;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Keys looked up in the data payload; BODY_KEY and TITLE_KEY also name the fields that a
     * non-custom payload must carry.
     */
    static public String BODY_KEY = "body";
    static public String TITLE_KEY = "title";
    static public String IS_CUSTOM_KEY = "isCustom";
    static public String CONTENT_KEY = "content";

    private final boolean CAN_PRINT_SENSITIVE = false;

    /**
     * Reads the title and body from the given map; a missing key yields null.
     */
    class NoficationMsgWrapper {
        private final Map<String, String> notification;

        public NoficationMsgWrapper(Map<String, String> notification) {
            this.notification = notification;
        }

        public String getBody() {
            return notification.get(BODY_KEY);
        }

        public String getTitle() {
            return notification.get(TITLE_KEY);
        }
    }


    /**
     * The message always targets this app's own package, uses style 1, and sets only the
     * notification title and text.
     */
    private PushMessage genCommonPushMsg(NoficationMsgWrapper notification) {
        PushMessage commonMessage = new PushMessage();
        commonMessage.packageName = getPackageName();
        commonMessage.style = 1;
        commonMessage.commonContentMessage = new CommonContentMessage();
        commonMessage.commonContentMessage.notificationTitle = notification.getTitle();
        commonMessage.commonContentMessage.notificationText = notification.getBody();
        return commonMessage;
    }

    private void sendNotification(NoficationMsgWrapper noficationMsgWrapper) {
        // Skipped only when both are null or empty, so a payload with just a title or just a body
        // still goes out.
        if (TextUtils.isEmpty(noficationMsgWrapper.getTitle()) && TextUtils.isEmpty(noficationMsgWrapper.getBody())) {
            FireBaseUtils.log("can not send empty title and body");
            return;
        }
        PushMessage pushMessage = genCommonPushMsg(noficationMsgWrapper);
        FireBaseUtils.log(pushMessage.packageName + "\n" + pushMessage.toString() + "\n" + noficationMsgWrapper.getTitle() + "\n" + noficationMsgWrapper.getBody());
        // Resolves to the PushMessage overload below, which sends the actual broadcast.
        sendNotification(pushMessage);
    }

    /**
     * The token callback only fires if FireBaseUtils.register has stored one.
     */
    private void sendRegistrationToServer(final String token) {
        FireBaseUtils.updateToken(token);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        FireBaseUtils.log(remoteMessage.getFrom() + "");
        FireBaseUtils.log(remoteMessage + "");

        Map<String, String> maps = new HashMap<>();
        if (remoteMessage.getData().size() > 0) {
            FireBaseUtils.log("收到推送 Message data payload size: " + remoteMessage.getData().size());
            // parseBoolean is true only for "true" in any letter case; a missing value or any
            // other value, such as "1" or "yes", sends the payload down the notification path.
            boolean isCustom = Boolean.parseBoolean(remoteMessage.getData().get(IS_CUSTOM_KEY));
            FireBaseUtils.log(isCustom+"");
            if (isCustom) {
                String msg = remoteMessage.getData().get(CONTENT_KEY);
                FireBaseUtils.log(msg+"");
                if (!TextUtils.isEmpty(msg)) {
                    FireBaseUtils.receiveMsg(msg);
                }
            } else {
                // Passes the whole data map, so the title and body come from its "title" and
                // "body" entries.
                NoficationMsgWrapper noficationMsgWrapper = new NoficationMsgWrapper(remoteMessage.getData());
                sendNotification(noficationMsgWrapper);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // notification 收到了不做处理
            FireBaseUtils.log("收到通知 Message Notification" + " title: " + remoteMessage.getNotification().getTitle() + " body: " + remoteMessage.getNotification().getBody());
            maps.put("title", remoteMessage.getNotification().getTitle());
            maps.put("body", remoteMessage.getNotification().getBody());
        }

        // A message with neither payload is only logged.
        if (remoteMessage.getData().size() <= 0 && remoteMessage.getNotification() == null) {
            FireBaseUtils.log("onMessageReceived empty msg ?!");
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        FireBaseUtils.log("刷新Token Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    /**
     * The broadcast is explicit: its component names ApplicationSideReceiver in this app. Its
     * package is the message's packageName, which genCommonPushMsg sets to this same app.
     * FLAG_INCLUDE_STOPPED_PACKAGES lets it reach the app even while the app is stopped, and
     * delivery itself goes through PushIntentSender.
     */
    private void sendNotification(PushMessage pushMsg) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.zallarix.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE");
        broadcast.setPackage(pushMsg.packageName);
        broadcast.setComponent(new ComponentName(getPackageName(), ApplicationSideReceiver.class.getName()));
        broadcast.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        broadcast.putExtra("APP_PUSH_MESSAGE", pushMsg);
        PushIntentSender.send(getApplicationContext(), broadcast);
        PushLog.debug("Send broadcast " + pushMsg.style + ", " + pushMsg.packageName);
    }


}
