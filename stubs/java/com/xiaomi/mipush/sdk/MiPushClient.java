// Stand-in for Xiaomi's MiPushClient. There is no MiPush service on this device: a registration
// reaches nothing, so PushMessageReceiver never gets a result.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
