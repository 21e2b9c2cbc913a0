/*
 * Applies a debug-mode switch sent by broadcast, and stops the service only when the mode actually
 * changes.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.log.PushLog;

public class ServiceConfigReceiver extends BroadcastReceiver{

    private ZallarixPushService pushService;

    public ServiceConfigReceiver(ZallarixPushService pushService){
        this.pushService = pushService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The default is the current mode, so a missing extra counts as no change.
        boolean debugMode = intent.getBooleanExtra("SERVICE_CONFIG_DEBUG_MODE",DebugConfig.debugMode);
        PushLog.info("SerConfig onReceive, debugMode " + DebugConfig.debugMode + " -> "
                + debugMode);

        if (debugMode != DebugConfig.debugMode) {
            DebugConfig.debugMode = debugMode;
            // Passing this package name lets onDestroy aim its invoke broadcast alarm at this
            // package.
            pushService.stopSelfForPackage(context.getPackageName());
        }

    }
}
