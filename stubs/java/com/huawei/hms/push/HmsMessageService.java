// Stand-in for HMS push's message service base: HMS Core would deliver tokens and messages to it.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    /**
     * Null here, so nothing binds; the HMS service returns a binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
