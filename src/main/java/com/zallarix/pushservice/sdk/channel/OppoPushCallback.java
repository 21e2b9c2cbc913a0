/*
 * Turns OPPO's registration answer into a bind. Only response code 0 binds the id; any other code
 * is logged with its value.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * OPPO channel: a successful registration's id is bound with suffix 4.
 */
public class OppoPushCallback implements ICallBackResultService {
    private final Context context;

    public OppoPushCallback(Context context) {
        // The application context is kept, so the callback does not hold on to the context it was
        // built with.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onRegister(int responseCode, String registerId) {
        if (responseCode == 0) {
            ChannelEvents.bind(context, "OppoPush", registerId, "4");
        } else {
            PushLog.warn("OppoPush, register failed, code: " + responseCode);
        }
    }
}
