// Stand-in for OPPO's HeytapPushManager. This device has no OPPO push service: it is not supported
// and a registration is answered with an error code and no id.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * Always false, unlike the SDK's, which is true on supported devices.
 */
public class HeytapPushManager {
    public static final int ERROR_NOT_SUPPORTED = -2;

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void init(Context context, boolean debug) {
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        callback.onRegister(ERROR_NOT_SUPPORTED, null);
    }
}
