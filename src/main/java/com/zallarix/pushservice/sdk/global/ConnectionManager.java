/*
 * Runs every connection pass on one worker thread. start, retryConnection and updateConnection all
 * queue the same pass: it registers, connects only when not connected, and then brings the
 * subscriptions in line with the groups, so running it again is harmless. Only that pass touches
 * client and topics. Paho calls messageArrived and connectionLost on its own threads, and those
 * only forward a message or set an alarm. stop ends the manager for good, because the executor
 * cannot be restarted.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.ApplicationSideReceiver;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.GroupInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;
import com.zallarix.pushservice.sdk.util.MessagePackDecoder;
import com.zallarix.pushservice.sdk.util.PushIntentSender;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Holds the service's MQTT connection. On its own worker thread it registers through
 * applicationBinder (which also syncs the group subscriptions with the server), connects, keeps the
 * device's topic and those of its subscribed groups subscribed, and hands each message to the
 * application as an event.RECEIVE_PUSH_MESSAGE broadcast. A failed attempt or a lost connection is
 * retried through an action.RETRY_NETWORK alarm, with a growing delay.
 */
public class ConnectionManager implements MqttCallback {
    private final ZallarixPushService service;
    /**
     * A single thread runs queued passes one after another, so connect and syncTopics never
     * overlap and topics needs no lock.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /** Topics subscribed on the current connection; used on the worker thread only. */
    private final Set<String> topics = new HashSet<>();
    /**
     * Built on the first pass whose registration succeeds and reused afterwards; its client id is
     * the device id at the moment it was built.
     */
    private MqttAsyncClient client;

    public ConnectionManager(ZallarixPushService service) {
        this.service = service;
    }

    public void start() {
        // Calls made back to back queue separate passes; the later ones find the client connected
        // and only resync topics.
        schedule();
    }

    public void retryConnection() {
        schedule();
    }

    /** The groups changed: sync them with the server, then the subscriptions. */
    public void updateConnection() {
        schedule();
    }

    public void stop() {
        // shutdownNow interrupts a running pass and drops queued ones; from then on schedule only
        // logs, because execute throws RejectedExecutionException.
        worker.shutdownNow();
        if (client != null) {
            try {
                // No quiesce time, and at most 1000 ms for the disconnect itself.
                client.disconnectForcibly(0, 1000);
                client.close();
            } catch (MqttException e) {
                PushLog.warn("ConnectionManager, stop: " + e.getMessage());
            }
        }
    }

    private void schedule() {
        try {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            });
        } catch (RejectedExecutionException e) {
            PushLog.warn("ConnectionManager is stopped.");
        }
    }

    private void connect() {
        PushRegistrationManager binder = service.applicationBinder;
        try {
            // A failed registration leaves the client untouched and only sets a retry alarm.
            if (!binder.start()) {
                retryLater();
                return;
            }
            // Built here, not in the constructor: paho calls AlarmPingSender.init at once, and
            // that needs the service's side receiver.
            if (client == null) {
                client = new MqttAsyncClient(DebugConfig.mqttServerAddress, binder.deviceId,
                        new MemoryPersistence(), new AlarmPingSender(service));
                client.setCallback(this);
            }
            // An already connected client skips this block, so a pass queued by updateConnection
            // only resyncs the subscriptions.
            if (!client.isConnected()) {
                MqttConnectOptions options = new MqttConnectOptions();
                options.setKeepAliveInterval(DebugConfig.keepAliveInterval);
                // connectTimeout is in seconds, which is also the unit of paho's connection
                // timeout.
                options.setConnectionTimeout((int) DebugConfig.connectTimeout);
                // Blocks the worker until the connect finishes; a failure throws MqttException,
                // which the catch below turns into a retry.
                client.connect(options).waitForCompletion();
                // A new session starts with no subscriptions, so the set is emptied and syncTopics
                // subscribes every wanted topic again.
                topics.clear();
                PushLog.info("MQTT connected to " + DebugConfig.mqttServerAddress);
            }
            // The back-off restarts only once a pass has registered and has a connected client.
            DebugConfig.resetRetryDelay();
            syncTopics(binder);
            // Runs only after syncTopics has succeeded, so the groups the server no longer wants
            // are handled after the subscriptions are in step.
            binder.removeQuitGroups();
        } catch (IOException | MqttException | RuntimeException e) {
            PushLog.warn("ConnectionManager, connect failed: " + e);
            retryLater();
        }
    }

    /**
     * Diffs the wanted topics against the subscribed ones. The device topic is always wanted, plus
     * each group with status 4. Example: topics {dev, g1}, g1 now status 5 and g2 status 4, so
     * wanted is {dev, g2}; g2 is subscribed at QoS 1 and g1 unsubscribed. Each topic is added or
     * removed only after its call completes, so an exception midway leaves the set accurate and
     * the next pass finishes the job.
     */
    private void syncTopics(PushRegistrationManager binder) throws MqttException {
        Set<String> wanted = new HashSet<>();
        wanted.add(binder.deviceId);
        for (GroupInfo group : binder.groups.values()) {
            if (group.status == 4) {
                wanted.add(group.id);
            }
        }
        for (String topic : wanted) {
            if (!topics.contains(topic)) {
                client.subscribe(topic, 1).waitForCompletion();
                topics.add(topic);
                PushLog.info("Subscribed " + topic);
            }
        }
        // Removal goes through the iterator so the set can change while it is walked.
        Iterator<String> iterator = topics.iterator();
        while (iterator.hasNext()) {
            String topic = iterator.next();
            if (!wanted.contains(topic)) {
                client.unsubscribe(topic).waitForCompletion();
                iterator.remove();
                PushLog.info("Unsubscribed " + topic);
            }
        }
    }

    private void retryLater() {
        // Delays grow 5000, 10000, 20000 ms and so on, up to 300000 ms.
        long delay = DebugConfig.nextRetryDelay();
        Intent intent = new Intent("com.zallarix.pushservice.sdk.action.RETRY_NETWORK");
        intent.setPackage(service.getPackageName());
        // Request code 0 and an equal intent give the same PendingIntent each time, so setting the
        // alarm replaces any retry still pending instead of adding another.
        PendingIntent retry = PendingIntent.getBroadcast(service, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device when the time comes; set is not exact, so the system may
        // deliver the alarm somewhat later.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, retry);
        PushLog.info("Network retry in " + delay + " ms.");
    }

    @Override
    public void connectionLost(Throwable cause) {
        PushLog.warn("MQTT connection lost: " + cause);
        // Paho is not asked to reconnect by itself; the alarm is the only way back, and the next
        // pass sees the client disconnected and connects it again.
        retryLater();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // An exception here would make paho drop the connection, so a bad message is only logged.
        try {
            PushMessage pushMessage = MessagePackDecoder.decode(message.getPayload(), PushMessage.class);
            if (pushMessage == null) {
                PushLog.warn("Undecodable message on " + topic);
                return;
            }
            // A message that names no package goes to this service's own package.
            String packageName = TextUtils.isEmpty(pushMessage.packageName)
                    ? service.getPackageName() : pushMessage.packageName;
            Intent intent = new Intent("com.zallarix.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE");
            // Lets the broadcast reach an application that is in the stopped state.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setComponent(new ComponentName(packageName, ApplicationSideReceiver.class.getName()));
            intent.putExtra("APP_PUSH_MESSAGE", pushMessage);
            PushIntentSender.send(service, intent);
            PushLog.debug("Push message on " + topic + " to " + packageName);
        } catch (RuntimeException e) {
            PushLog.warn("Bad message on " + topic + ": " + e);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
