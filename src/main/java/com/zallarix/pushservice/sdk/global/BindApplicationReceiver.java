/*
 * Binds the application package named in a broadcast extra through the service's registration
 * manager, and refuses other packages while debug mode is on.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.log.PushLog;

public class BindApplicationReceiver extends BroadcastReceiver {

    ZallarixPushService pushService;

    public BindApplicationReceiver(ZallarixPushService pushService) {
        this.pushService = pushService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("BIND_APPLICATION_PACKAGE_NAME");
        // A null or empty extra means there is nothing to bind.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // In debug mode only the service's own package may bind. A request for any other package
        // is logged as a warning and dropped.
        if (DebugConfig.debugMode && !packageName.equals(pushService.getPackageName())) {
            PushLog.warn("bind app fail since current service is in debug mode, cur: "
                    + pushService.getPackageName() + ", target: " + packageName);
        } else {
            pushService.applicationBinder.bindApplication(packageName);
        }
    }

}
