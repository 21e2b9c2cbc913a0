/*
 * Turns network-related broadcasts into a reconnect attempt on the service's ConnectionManager.
 * Some triggers first reset the retry delay.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zallarix.pushservice.sdk.log.PushLog;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    private ZallarixPushService pushService;

    public ConnectionChangeReceiver(ZallarixPushService pushService) {
        this.pushService = pushService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A connectivity change or screen-on resets the retry delay. The alarm-driven retry leaves
        // the delay as it is.
        switch (intent.getAction()) {
            case "com.zallarix.pushservice.sdk.action.RETRY_NETWORK": {
                PushLog.info("Network retry by AlarmManager.");
                break;
            }

            case ConnectivityManager.CONNECTIVITY_ACTION: {
                DebugConfig.resetRetryDelay();
                PushLog.info("Network retry by internet connectivity change.");

                break;
            }
            case Intent.ACTION_SCREEN_ON: {
                DebugConfig.resetRetryDelay();
                PushLog.info("Network retry by screen on.");
                break;
            }



        }

        // Runs for every action that reaches this receiver, including actions not listed in the
        // switch.
        pushService.connectionManager.retryConnection();
    }

}
