/*
 * Registers through the Huawei pushagent PushManager. Support depends only on the Huawei property
 * check. Registration requests a token, then enables either notification messages or normal
 * messages, according to the flag given at construction.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.Context;

import com.zallarix.pushservice.sdk.log.HuaweiUtils;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.huawei.android.pushagent.api.PushManager;

class HuaweiHandler extends PushHandler {

    private Context context = null;
    private boolean notificationMode = false;

    /**
     * notificationMode selects which of the two message kinds registerPush enables; this handler
     * enables only one of them.
     */
    HuaweiHandler(Context context, boolean notificationMode) {
        this.context = context;
        this.notificationMode = notificationMode;
    }

    @Override
    boolean isSupported() {
        if (!HuaweiUtils.hasHuaweiProperty(context)) {
            PushLog.info("HuaweiPush, huawei property is not found.");
            return false;
        }
        return true;
    }

    @Override
    void registerPush(final Context context, PushParam pushParam) {
        // The token is requested first; nothing in this class reads or reports the token.
        PushManager.requestToken(context);
        if (notificationMode) {
            PushManager.enableReceiveNotifyMsg(context, true);
        } else {
            PushManager.enableReceiveNormalMsg(context, true);
        }
    }

    @Override
    public String getName() {
        return "huawei";
    }

    @Override
    String[] getTags() {
        return null;
    }
}
