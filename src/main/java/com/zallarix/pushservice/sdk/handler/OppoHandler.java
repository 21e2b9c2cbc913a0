/*
 * Registers with the Heytap push SDK using an app key and secret. Support needs a non-null
 * context, a non-empty key and secret, and isSupportPush returning true without throwing.
 * Registration first initialises the SDK, then registers it with an OppoPushCallback.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.channel.OppoPushCallback;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.heytap.msp.push.HeytapPushManager;

public class OppoHandler extends PushHandler {

    private Context context = null;
    private String appKey = null;
    private String appSecret = null;

    OppoHandler(Context context, String appKey, String appSecret) {
        this.context = context;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    boolean isSupported() {
        // The cheap checks run first, so the SDK is queried only when the context and credentials
        // are present.
        if (context == null) {
            PushLog.warn("OppoPush, context should not be null");
            return false;
        }
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            PushLog.warn("OppoPush, invalid appKey or appSecret");
            return false;
        }
        try {
            if (!HeytapPushManager.isSupportPush(context)) {
                PushLog.warn("OppoPush, opush is not supported");
                return false;
            }
            return true;
        } catch (Exception e) {
            PushLog.warn("OppoPush, error while checking isSupportPush, error: "
                    + e.getMessage());
            return false;
        }
    }

    @Override
    void registerPush(Context context, PushParam pushParam) {
        // init runs before register on every registration and uses the constructor's context; the
        // SDK log setting follows PushLog's enabled flag. register uses the context argument.
        HeytapPushManager.init(this.context, PushLog.isLogEnabled());
        HeytapPushManager.register(context, appKey, appSecret,
                new OppoPushCallback(context));
    }

    @Override
    public String getName() {
        return "oppo";
    }

    @Override
    String[] getTags() {
        return null;
    }
}
