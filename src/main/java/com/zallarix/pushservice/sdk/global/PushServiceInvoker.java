/*
 * Handles broadcasts that wake the push side of the app. Every intent first reloads the debug flag
 * and logging setup from shared preferences. A start signal then only records the sender's
 * package. Any other action queues the intent for IntentHandlerTask and starts each service of
 * this package flagged with attach_component meta-data. Service names are read from the package
 * manifest once per process and cached in ServiceRegistry.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.util.ServiceRegistry;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Handles invoke broadcasts for the push service and starts the services of
 * this package that are marked with the "attach_component" meta-data.
 */
public class PushServiceInvoker extends BroadcastReceiver {

    /**
     * One worker and an unbounded queue mean queued intents are handled one at a time, in arrival
     * order. The executor is static, so the queue outlives each receiver instance.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(1, 1, 0,
            TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());

    private void attachServices(Context context) {
        // Names are loaded once per process. A failed load leaves an empty list, which is never
        // retried because the field is no longer null.
        if (ServiceRegistry.serviceNames == null) {
            loadServiceNames(context);
        }
        // The try wraps the whole loop, so one failing lookup stops the services after it from
        // being started.
        try {
            for (String serviceName : ServiceRegistry.serviceNames) {
                ComponentName component = new ComponentName(context,
                        serviceName);
                PackageManager pm = context.getPackageManager();
                ServiceInfo svrInfo = pm.getServiceInfo(component,
                        PackageManager.GET_META_DATA);
                // A service is started only when the key is present and its value is true. A
                // service with no meta-data is skipped.
                if (svrInfo.metaData != null) {
                    if (svrInfo.metaData.containsKey("attach_component")
                            && svrInfo.metaData.getBoolean("attach_component")) {
                        Intent serviceIntent = new Intent();
                        serviceIntent.setComponent(component);
                        context.startService(serviceIntent);
                        PushLog.info("Start server " + serviceName);
                    }
                }
            }
        } catch (Exception e) {
            PushLog.error(e.getMessage());
        }
    }

    private void loadServiceNames(Context context) {
        ServiceRegistry.serviceNames = new ArrayList<>();
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SERVICES);
            if (packageInfo.services != null) {
                for (ServiceInfo serviceInfo : packageInfo.services) {
                    ServiceRegistry.serviceNames.add(serviceInfo.name);
                }
            }
        } catch (Exception e) {
            PushLog.error(e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Done on every broadcast and before any logging, so DebugConfig.debugMode and the log
        // switch match the stored flag in this process.
        SharedPreferences preferences = context.getSharedPreferences(
                "ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE);
        boolean debug = preferences.getBoolean("KEY_FLAG_OUT_TEST", false);
        DebugConfig.debugMode = debug;
        PushLog.setLogEnabled(debug);
        PushLog.init(context, "service_invoker");


        PushLog.info("PushServiceInvoker, onReceive:" + intent.getAction());


        // A start signal only stores the named package in ServiceRegistry. No task is queued and
        // no service is started.
        if ("com.zallarix.pushservice.sdk.action.SERVICE_START_SIGNAL".equals(intent.getAction())) {
            String packageName = intent.getStringExtra("DY_PACKAGE");
            ServiceRegistry.servicePackage = packageName;

        } else {
            // Other actions queue the intent on the executor, then start the attached services on
            // the receiving thread.
            executor.execute(new IntentHandlerTask(context, intent));
            attachServices(context);
        }


    }




}
