/*
 * Drives MQTT keep-alive pings from Android's AlarmManager rather than a timer thread. init keeps
 * the client comms and hands a receiver built from them to the service side receiver as its
 * heartbeat receiver. start creates a broadcast PendingIntent for the ping-wake action, limited to
 * the service's own package, and arms the first alarm one keep-alive interval ahead; schedule
 * re-arms a one-shot wake-up alarm and stop cancels it. init must come before start, which reads
 * comms, and start must come before schedule or stop, which use pingIntent.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import com.zallarix.pushservice.sdk.log.PushLog;

public class AlarmPingSender implements MqttPingSender {
    private ZallarixPushService service = null;
    private ClientComms comms;
    private AlarmReceiver pingReceiver;
    private PendingIntent pingIntent;

    public AlarmPingSender(ZallarixPushService service) {
        this.service = service;
    }

    @Override
    public void init(ClientComms comms) {
        this.comms = comms;
        pingReceiver = new AlarmReceiver(service,this.comms);
        service.sideReceiver.setHeartbeatReceiver(pingReceiver);
    }

    @Override
    public void start() {
        Intent intent = new Intent();
        intent.setAction("com.zallarix.pushservice.sdk.action.ACTION_PING_WAKE");
        intent.setPackage(service.getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The same request code and intent on each start resolve to one PendingIntent, which
            // schedule later re-arms and stop cancels.
            pingIntent = PendingIntent.getBroadcast(service, 2748, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pingIntent = PendingIntent.getBroadcast(service, 2748, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        PushLog.info("AlarmPingSender set PendingIntent");
        schedule(comms.getKeepAlive());
    }

    @Override
    public void stop() {
        try {
            AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pingIntent);
        } catch (Exception e) {
            PushLog.error("AlarmPingSender stop exception :"+e.getMessage());
        }
    }

    @Override
    public void schedule(long delayInMilliseconds) {
        // Wall-clock target: a 60000 ms keep-alive requested at time T fires at T + 60000, and
        // RTC_WAKEUP wakes the device for it.
        long nextStart = System.currentTimeMillis() + delayInMilliseconds;
        AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextStart, pingIntent);
    }
}
