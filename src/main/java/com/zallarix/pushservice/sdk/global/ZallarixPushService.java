/*
 * Long-running push service in which start and bind requests both go through handleStartIntent. On
 * first use it builds the registration manager, connection manager and side receiver, then starts
 * the connection. After that it binds any package named in the intent. onCreate loads the debug
 * flag and logging settings from shared preferences. onDestroy stops those parts. When a package
 * name is known, it also sets an alarm that broadcasts INVOKE_PUSH_SERVICE to that package's
 * PushServiceInvoker two seconds later. stopSelfForPackage makes later start intents no-ops.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import org.eclipse.paho.client.mqttv3.logging.LoggerFactory;
import com.zallarix.pushservice.sdk.log.PahoLogger;
import com.zallarix.pushservice.sdk.log.PushLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

public class ZallarixPushService extends Service {
    /**
     * Set on the first handleStartIntent and cleared in onDestroy. It guards the one-time setup.
     */
    private boolean initialized = false;
    PushRegistrationManager applicationBinder = null;
    Set<String> boundPackages = null;
    PushServiceSideReceiver sideReceiver = null;

    ConnectionManager connectionManager = null;

    /**
     * The target package for the invoke alarm in onDestroy. It is set during setup to this app's
     * package, or by stopSelfForPackage.
     */
    private String packageName = null;

    /**
     * Once true, handleStartIntent ignores every further intent for this instance.
     */
    private boolean stopRequested = false;

    private PackageSniffer keepAliveHelper = new PackageSniffer();

    /**
     * Reads two lines from config.txt under external storage: first the API server, then the MQTT
     * server. Both lines must be present and DebugConfig.customServerEnabled must be true. A
     * missing or unreadable file only logs a warning.
     */
    private void loadCustomServerConfig() {
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/zallarix/push/config.txt";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(path)))) {

            String apiServer = reader.readLine();
            String mqttServer = reader.readLine();

            if (apiServer != null && mqttServer != null
                    && DebugConfig.customServerEnabled) {

                DebugConfig.setCustomServers(apiServer, mqttServer);
                PushLog.error("Custom Server file detected. Will use this setting: API "
                        + apiServer + " MQTT:" + mqttServer);
                PushLog.debug("Custom Server file detected. Will use this setting: API "
                        + apiServer + " MQTT:" + mqttServer);
            }
        } catch (Exception e) {
            PushLog.warn("pushService, tryUseCustomPushServer, error, e: "
                    + e.getMessage());
        }

    }

    /**
     * Stores the package so onDestroy aims the invoke alarm at it. The flag blocks any
     * re-initialisation before this instance is destroyed.
     */
    public void stopSelfForPackage(String packageName) {

        PushLog.info("Service, stop self.");
        this.packageName = packageName;
        stopRequested = true;
        stopSelf();
    }

    public void handleStartIntent(Intent intent) {
        if (stopRequested) {
            return;
        }
        // The side receiver is created after the managers its helpers call into. The connection is
        // started last.
        if (!initialized) {
            initialized = true;

            loadCustomServerConfig();

            boundPackages = new HashSet<>();
            applicationBinder = new PushRegistrationManager(this);
            connectionManager = new ConnectionManager(this);

            packageName = this.getPackageName();
            sideReceiver = new PushServiceSideReceiver(this);
            connectionManager.start();

        }
        // This local packageName shadows the field. A null intent, as delivered when a sticky
        // service is recreated, binds nothing.
        String packageName = intent == null ? null : intent
                .getStringExtra("BIND_APPLICATION_PACKAGE_NAME");
        if (packageName != null) {
            // Same debug-mode rule as BindApplicationReceiver: only this service's own package may
            // bind.
            if (DebugConfig.debugMode && !packageName.equals(this.getPackageName())) {
                PushLog.warn("bind app fail since current service is in debug mode, cur: "
                        + this.getPackageName() + ", bindApp: " + packageName);
            } else {
                applicationBinder.bindApplication(packageName);
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        PushLog.debug("ZallarixPushService onBind");
        handleStartIntent(intent);
        // No binder interface is returned. Binding only triggers the same setup and bind step as a
        // start command.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences setting = getSharedPreferences(
                "ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE);
        boolean debug = setting.getBoolean("KEY_FLAG_OUT_TEST",
                false);
        DebugConfig.debugMode = debug;
        PushLog.setLogEnabled(debug);
        PushLog.init(this, "service");
        PushLog.info("ZallarixPushService, debug: " + DebugConfig.debugMode
                + ", serviceId: " + this.hashCode());

        // The PackageSniffer receivers are installed only outside debug mode. uninstallReceivers
        // runs in onDestroy in both cases.
        if (!DebugConfig.debugMode) {
            keepAliveHelper.installServerReceiver(this);
        }

        // custom paho logger
        PahoLogger.setEnabled(setting.getBoolean(
                "KEY_EVENT_MQTT_LOG", false));
        // Routes Paho client logging through PahoLogger, whose output depends on the stored MQTT
        // log flag.
        LoggerFactory.setLogger(PahoLogger.class.getName());
    }

    @Override
    public void onDestroy() {
        PushLog.info("onDestroy Shutting down service from "
                + getPackageName());
        initialized = false;
        if (sideReceiver != null) {
            sideReceiver.shutdown();
        }
        if (connectionManager != null) {
            connectionManager.stop();
        }


        // Empty only if neither setup nor stopSelfForPackage ran, and in that case no alarm is
        // set.
        if (!TextUtils.isEmpty(packageName)) {

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
            intent.setPackage(packageName);

            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the package even when it is
            // stopped. The explicit component pins the broadcast to PushServiceInvoker.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            ComponentName componentName = new ComponentName(packageName, PushServiceInvoker.class.getName());
            intent.setComponent(componentName);
            PendingIntent broadcast ;
            // On API 23 and later the pending intent is immutable. Older releases use
            // FLAG_UPDATE_CURRENT, so a repeated request with the same code replaces the extras of
            // the stored intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                broadcast = PendingIntent
                        .getBroadcast(this, 2433,
                                 intent, PendingIntent.FLAG_IMMUTABLE);
            }else{
                broadcast = PendingIntent
                        .getBroadcast(this, 2433,
                                intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            PushLog.info("ZallarixPushService set PendingIntent");

            // A one-shot wake-up alarm on the wall clock, 2000 ms from now.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000L, broadcast);

        }
        keepAliveHelper.uninstallReceivers(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        PushLog.debug("ZallarixPushService onStartCommand");
        handleStartIntent(intent);
        // START_STICKY asks the system to recreate the service after it is killed, and the
        // recreated service gets a null intent.
        return START_STICKY;
    }

    /**
     * Wraps registration so that a failure logs a warning and returns null instead of throwing. On
     * API 33 and later the receiver is registered as not exported.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver,
                                   IntentFilter filter) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
               return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }else {
               return super.registerReceiver(receiver, filter);
            }

        } catch (Throwable e) {
            PushLog.warn("pushService, registerReceiver, error, e: "
                    + e.getMessage());
        }

        return null;
    }

    /**
     * Swallows the exception thrown for a receiver that is not registered, so repeated unregister
     * calls only log a warning.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);

        } catch (Throwable e) {
            PushLog.warn("pushService, unregisterReceiver, error, e: "
                    + e.getMessage());
        }
    }

}
