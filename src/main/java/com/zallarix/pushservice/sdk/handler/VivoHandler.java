/*
 * Registers with vivo push through PushClient. Support needs a non-null context and isSupport
 * returning true without throwing. Registration initialises the client, then turns push on with a
 * VivoPushCallback that receives the result.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.Context;

import com.zallarix.pushservice.sdk.channel.VivoPushCallback;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

public class VivoHandler extends PushHandler {

    private Context context;

    public VivoHandler(Context context) {
        this.context = context;
    }
    @Override
    boolean isSupported() {
        // A null context fails without calling the SDK. Any exception from isSupport counts as
        // unsupported, so the chain moves on.
        if (context == null) {
            PushLog.warn("VivoPush, vivo push context should not be null");
            return false;
        }
        try {
            if (PushClient.getInstance(context).isSupport()) {
                return true;
            } else {
                PushLog.warn("VivoPush, vivo push is not support");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            PushLog.warn("VivoPush, vivo push check is support catch exception " + e.getMessage());
        }
        return false;
    }

    @Override
    void registerPush(Context context, PushParam pushParam) {
        // A VivoPushException from initialize is only printed, and turnOnPush still runs after it.
        try {
            PushClient.getInstance(context).initialize();
        } catch (VivoPushException e) {
            e.printStackTrace();
        }
        PushClient.getInstance(context).turnOnPush(new VivoPushCallback(context));

    }

    @Override
    public String getName() {
        return "vivo";
    }

    @Override
    String[] getTags() {
        return null;
    }
}
