// Stand-in for the Huawei push agent. There is no agent on this device: a token request and the
// message switches reach nothing, so no token ever comes back.
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {
    public static void requestToken(Context context) {
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
    }
}
