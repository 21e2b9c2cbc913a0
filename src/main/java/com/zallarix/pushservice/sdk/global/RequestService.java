/*
 * Turns a started intent back into the broadcast it carries, sends it through PushIntentSender and
 * stops right away, with no binding.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zallarix.pushservice.sdk.util.PushIntentSender;

/**
 * The service side's end of PushIntentSender.startRequestService: turns the started intent back
 * into the broadcast it carries (action in the extra BROADCAST_ACTION, the same extras) for the
 * receivers of this package.
 */
public class RequestService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Intent broadcast = new Intent(intent.getStringExtra("BROADCAST_ACTION"));
            // Every extra is copied, BROADCAST_ACTION included.
            broadcast.putExtras(intent);
            target(broadcast);
            PushIntentSender.send(this, broadcast);
        }
        // stopSelf(startId) stops the service only if no later start has arrived, so queued starts
        // are still handled; a null intent sends nothing but still stops.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * The default keeps the broadcast inside this package; a subclass can narrow it further, as
     * ResponseService does.
     */
    protected void target(Intent broadcast) {
        broadcast.setPackage(getPackageName());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
