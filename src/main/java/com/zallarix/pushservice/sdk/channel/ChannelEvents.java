/*
 * Turns vendor channel events into the SDK's own bind and custom-message calls on PushProxy, so
 * every channel reports in the same form.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.PushProxy;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.CommonContentMessage;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

/**
 * What the vendor channels hand to the application: a token, bound as the device id with the
 * channel's suffix, and pass-through messages, as custom messages.
 */
final class ChannelEvents {

    /**
     * Both a null token and an empty one are only logged, and nothing is bound.
     */
    static void bind(Context context, String channel, String token, String suffix) {
        if (TextUtils.isEmpty(token)) {
            PushLog.warn(channel + ", no token.");
            return;
        }
        PushLog.debug(channel + ", token: " + token);
        BoundApplicationInfo info = new BoundApplicationInfo();
        // The suffix tells the channels apart: token "abc" from suffix "3" becomes "abc_3".
        info.deviceId = token + "_" + suffix;
        PushProxy.onBindSuccess(info, context);
    }

    static void passThrough(Context context, String content) {
        PushMessage message = new PushMessage();
        // Style 2 marks a custom message; the raw text goes into notificationText, the package is
        // always this app's, and the title, intent and url stay unset.
        message.style = 2;
        message.packageName = context.getPackageName();
        message.commonContentMessage = new CommonContentMessage();
        message.commonContentMessage.notificationText = content;
        PushProxy.onReceiveCustomMessage(message, context);
    }
}
