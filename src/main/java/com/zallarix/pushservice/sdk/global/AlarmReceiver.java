/*
 * Runs one MQTT keep-alive check each time the ping alarm broadcast arrives, and holds a partial
 * wakelock while that check is outstanding. onReceive acquires the lock and asks the ClientComms
 * for a ping. Whichever path finishes the check calls decrementWakeLock: one of the listener
 * callbacks, or the null-token branch. releaseHeartbeat lets the owning receiver drop the lock at
 * shutdown.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import com.zallarix.pushservice.sdk.log.PushLog;

/**
 * Sends an MQTT heartbeat through the client comms whenever the ping alarm
 * fires, and keeps count of the pending heartbeats for the net wakelock.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private WakeLock wakeLock;
    private final String wakeLockTag = "com.zallarix.pushservice.sdk.global.WAKE_LOCK";
    private ClientComms clientComms;
    private ZallarixPushService pushService;
    /**
     * Counts acquires minus completions. It is only logged, because the lock itself is not
     * reference-counted.
     */
    private int wakeLockCount = 0;



    public AlarmReceiver(ZallarixPushService pushService, ClientComms clientComms) {
        this.pushService = pushService;
        this.clientComms = clientComms;
    }

    /**
     * The isHeld check means a call after the lock is already released does nothing. Any single
     * call frees the lock, whatever the count is.
     */
    private void decrementWakeLock() {
        wakeLockCount--;
        PushLog.info("Net wakelock count:" + wakeLockCount);

        if (wakeLock != null && wakeLock.isHeld()) {

            wakeLock.release();
        }

    }

    public void releaseHeartbeat() {
        decrementWakeLock();
    }

    /**
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Create the wakelock lazily
        if (wakeLock == null) {
            // The lock is built from the service context on the first alarm, and every later alarm
            // reuses it.
            PowerManager pm = (PowerManager) pushService
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    wakeLockTag);
            // With reference counting off, repeated acquire calls do not stack, so one release
            // frees the lock. For example, two overlapping heartbeats give a count of 2, but the
            // first completion releases it.
            wakeLock.setReferenceCounted(false);

        }
        wakeLockCount++;
        // Held until the heartbeat completes, so the device stays awake for it.
        wakeLock.acquire();
        PushLog.info("Sending HeartBeat.");
        // checkForActivity decides whether a ping is due. Each of the three callbacks ends the
        // wait for this heartbeat by decrementing the count once.
        IMqttToken token = clientComms.checkForActivity(new IMqttActionListener() {

            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                decrementWakeLock();

                PushLog.info("Heartbeat sent and received.");
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken,
                                  Throwable exception) {
                decrementWakeLock();

                PushLog.info("Heartbeat sent but failed.");
            }

            public void onNotExecuted(IMqttToken token) {
                decrementWakeLock();
                PushLog.info("Heartbeat intended to be sent but scheduled send time hasn't come.");
            }
        });
        // No token: no ping was due (or the client is not connected), and no callback follows.
        if (token == null) {
            decrementWakeLock();
        }

    }

}
