/*
 * Turns vivo's answer to turning push on into a bind. The registration id is read from PushClient
 * only at the moment state 0 arrives, and an empty id is logged by ChannelEvents and not bound.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

/**
 * vivo channel: once push is turned on (state 0), the registration id is bound with suffix 6.
 */
public class VivoPushCallback implements IPushActionListener {
    private final Context context;

    public VivoPushCallback(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onStateChanged(int state) {
        if (state == 0) {
            ChannelEvents.bind(context, "VivoPush", PushClient.getInstance(context).getRegId(), "6");
        } else {
            // Any state other than 0 is logged and binds nothing.
            PushLog.warn("VivoPush, turn on push failed, state: " + state);
        }
    }
}
