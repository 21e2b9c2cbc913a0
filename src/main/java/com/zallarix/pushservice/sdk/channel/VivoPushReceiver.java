/*
 * Passes vivo's callbacks to ChannelEvents. A registration id pushed by the SDK is bound the same
 * way as the one VivoPushCallback reads, and transmission messages become custom messages.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;

import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * vivo channel: a new registration id is bound with suffix 6.
 */
public class VivoPushReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onReceiveRegId(Context context, String regId) {
        ChannelEvents.bind(context, "VivoPush", regId, "6");
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
        ChannelEvents.passThrough(context, message.getMessage());
    }
}
