/*
 * Passes group IDs from a broadcast to the registration manager. It refreshes the MQTT connection
 * only when addGroups returns true.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.log.PushLog;

import java.util.Arrays;

public class JoinGroupReceiver extends BroadcastReceiver {

    private ZallarixPushService pushService = null;

    public JoinGroupReceiver(ZallarixPushService pushService) {
        this.pushService = pushService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null if the extra is absent. A null array is still logged and passed on unchanged.
        String[] groups = intent.getStringArrayExtra("JOIN_GROUP_IDS");

        PushLog.info("New joinGroup request from Application received: "
                + Arrays.toString(groups));

        boolean shouldUpdateConnection = pushService.applicationBinder.addGroups(groups);

        if (shouldUpdateConnection) {
            pushService.connectionManager.updateConnection();

        }
    }

}
