/*
 * Passes Xiaomi's callbacks to ChannelEvents. Only a successful register command with at least one
 * argument binds, and that first argument is the id; every pass-through message becomes a custom
 * message.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * Xiaomi channel: the registration id is bound with suffix 2.
 */
public class XiaomiMessageReceiver extends PushMessageReceiver {
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        List<String> arguments = message.getCommandArguments();
        // Other commands, non-zero result codes and empty argument lists are dropped without a
        // log.
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand()) && message.getResultCode() == 0
                && arguments != null && !arguments.isEmpty()) {
            ChannelEvents.bind(context, "XiaoMiPush", arguments.get(0), "2");
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        ChannelEvents.passThrough(context, message.getContent());
    }
}
