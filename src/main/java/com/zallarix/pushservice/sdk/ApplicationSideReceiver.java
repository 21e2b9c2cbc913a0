/*
 * Single broadcast entry point for the push SDK's application-side events. onReceive switches on
 * the intent action and passes the same context and intent to one of three internal receivers:
 * bind success, notification click, or incoming message. Actions other than these three are
 * ignored. Any exception thrown by a delegate is printed and swallowed, so a bad broadcast never
 * crashes the app.
 */
package com.zallarix.pushservice.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.log.PushLog;

/**
 * @description Encapsulates all related intents for application side, users won't need to know.
 */
public class ApplicationSideReceiver extends BroadcastReceiver {
    private PushClickReceiver clickReceiver;
    private PushMessageReceiver messageReceiver;
    private RegisteredDeviceReceiver bindReceiver;

    /**
     * The three delegates are plain objects called directly from onReceive; they are never
     * registered with the system themselves.
     */
    public ApplicationSideReceiver() {
        super();
        clickReceiver = new PushClickReceiver();
        messageReceiver = new PushMessageReceiver();
        bindReceiver = new RegisteredDeviceReceiver();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            PushLog.debug("ApplicationSideReceiver, onReceive: " + intent.getAction());
            // A null action makes the string switch throw NullPointerException, which the catch
            // below absorbs.
            switch (intent.getAction()) {
                case "com.zallarix.pushservice.sdk.event.BIND_APPLICATION_SUCCESS":
                    this.bindReceiver.onReceive(context, intent);
                    break;
                case "com.zallarix.pushservice.sdk.event.ON_PUSH_MESSAGE_CLICK_CALLBACK":
                    PushLog.info("component: " + intent.getComponent());
                    this.clickReceiver.onReceive(context, intent);
                    break;
                case "com.zallarix.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE":
                    this.messageReceiver.onReceive(context, intent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
