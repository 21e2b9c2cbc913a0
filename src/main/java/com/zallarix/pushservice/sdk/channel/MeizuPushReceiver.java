/*
 * Passes Meizu's registration and message callbacks to ChannelEvents. An empty push id is logged
 * there and not bound, and every message is delivered as a custom message.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;

/**
 * Meizu channel: the push id is bound with suffix 3.
 */
public class MeizuPushReceiver extends MzPushMessageReceiver {
    @Override
    public void onRegister(Context context, String pushId) {
        ChannelEvents.bind(context, "MeizuPush", pushId, "3");
    }

    @Override
    public void onMessage(Context context, String message) {
        ChannelEvents.passThrough(context, message);
    }
}
