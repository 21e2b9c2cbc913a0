/*
 * Hands the application's quit request to applicationBinder.removeGroups and queues a connection
 * pass only when that reports a change. Its constructor takes the service, so it is registered
 * from code and not declared in the manifest.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.log.PushLog;

import java.util.Arrays;

public class QuitGroupReceiver extends BroadcastReceiver {

    private ZallarixPushService pushService = null;

    public QuitGroupReceiver(ZallarixPushService pushService) {
        this.pushService = pushService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String[] groups = intent.getStringArrayExtra("QUIT_GROUP_IDS");

        PushLog.info("New quitGroup request from Application received: " + Arrays.toString(groups));

        if (pushService.applicationBinder.removeGroups(groups)) {
            pushService.connectionManager.updateConnection();
        }
    }

}
