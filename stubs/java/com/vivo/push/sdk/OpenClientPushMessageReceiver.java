// Stand-in for vivo's OpenClientPushMessageReceiver base: the vivo push service would call these
// with the registration id and with pass-through messages. There is no such service here.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UnvarnishedMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    /**
     * Empty; vivo's onReceive dispatches to onReceiveRegId and onTransmissionMessage.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }
}
