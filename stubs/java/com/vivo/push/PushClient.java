// Stand-in for vivo's PushClient. This device has no vivo push service: it is not supported,
// initialize fails, turnOnPush answers state 101 (not supported) and there is no registration id.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.util.VivoPushException;

public class PushClient {
    public static final int STATE_NOT_SUPPORTED = 101;

    private PushClient() {
    }

    public static PushClient getInstance(Context context) {
        // A new object on each call; vivo's getInstance returns one shared instance.
        return new PushClient();
    }

    public boolean isSupport() {
        return false;
    }

    public void initialize() throws VivoPushException {
        throw new VivoPushException("vivo push is not supported on this device");
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(STATE_NOT_SUPPORTED);
    }

    public String getRegId() {
        return null;
    }
}
