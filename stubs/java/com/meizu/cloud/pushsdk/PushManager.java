// Stand-in for Meizu's PushManager. There is no Meizu push service on this device: a registration
// reaches nothing.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    public static void register(Context context, String appId, String appKey) {
    }
}
