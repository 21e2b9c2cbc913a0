// Stand-in for Meizu's MzPushMessageReceiver base: the Meizu push service would call these with the
// push id and with pass-through messages. There is no such service here.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    /**
     * Empty; the SDK's onReceive dispatches broadcasts to the callbacks below.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onRegister(Context context, String pushId) {
    }

    public void onMessage(Context context, String message) {
    }
}
