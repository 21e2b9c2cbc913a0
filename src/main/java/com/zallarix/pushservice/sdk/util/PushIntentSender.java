/*
 * Delivers SDK intents either as broadcasts or by starting a push service. The start methods copy
 * the caller's extras into a fresh intent and store the original action under BROADCAST_ACTION, so
 * the receiving service can tell what was sent. startResponseService aims at the target package's
 * ResponseService. When that service is missing, not exported or refuses to start, it broadcasts
 * the original intent instead.
 */
package com.zallarix.pushservice.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.zallarix.pushservice.sdk.ResponseService;
import com.zallarix.pushservice.sdk.global.RequestService;
import com.zallarix.pushservice.sdk.log.PushLog;

public class PushIntentSender {

    public PushIntentSender() {
    }

    /**
     * Every intent the SDK sends goes to a receiver, so it is sent as a broadcast.
     */
    public static void send(Context context, Intent intent) {
        sendBroadcast(context, intent);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        try {
            // Any exception from delivery is logged and swallowed, so callers get no failure
            // signal.
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            PushLog.error("BroadcastUtil, fail to send broadcast, e: " + ex.getMessage());
        }
    }

    public static void startRequestService(Context context, Intent intent) {
        Intent in = new Intent();
        // Targets the RequestService inside the calling app's own package.
        in.setClass(context, RequestService.class);
        in.setPackage(context.getPackageName());
        in.putExtras(intent.getExtras());
        in.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        in.putExtra("BROADCAST_ACTION", intent.getAction());

        try {
            context.startService(in);
        } catch (Exception e) {
            PushLog.error("Cannot start push service." + e.getMessage());
        }
    }

    public static void startResponseService(Context context, Intent intent) {
        Intent in = new Intent();
        // The target package comes from intent.getPackage(), so the intent must name a package for
        // the ComponentName to be built.
        in.setComponent(new ComponentName(intent.getPackage(), ResponseService.class.getName()));
        in.putExtras(intent.getExtras());
        in.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        in.putExtra("BROADCAST_ACTION", intent.getAction());
        PackageManager packageManager = context.getPackageManager();

        try {
            // Looks the service up first. A missing service throws NameNotFoundException, and a
            // non-exported one is turned into the same exception, so both reach the broadcast
            // fallback.
            ServiceInfo serviceInfo = packageManager.getServiceInfo(in.getComponent(), 0);
            if(!serviceInfo.exported) {
                PushLog.error("ResponseService is not exported and cannot be called. Now will fallback to broadcast approach.");
                throw new PackageManager.NameNotFoundException("ResponseService is not exported.");
            }

            PushLog.info("startService");
            context.startService(in);
            return;
        } catch (PackageManager.NameNotFoundException e) {
            PushLog.error("NameNotFoundException:" + e.getMessage());
        } catch (IllegalStateException e) {
            PushLog.error("IllegalStateException:" + e.getMessage());
        }

        // Fall back to a plain broadcast when the service cannot be started
        sendBroadcast(context, intent);
    }
}
