/*
 * One dynamically registered receiver for the push service, which hands each broadcast to a
 * per-action helper. The helpers cover bind, the heartbeat alarm, connectivity retry, group join
 * and quit, and service config. The constructor registers the receiver and creates the helpers.
 * The heartbeat helper is supplied later through setHeartbeatReceiver. shutdown unregisters the
 * receiver and releases any heartbeat wakelock still held.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.zallarix.pushservice.sdk.log.PushLog;

/**
 * 注意，所有此类接收到的广播，都必须符合API 33 发送规则，
 * 特定的 intent.setPackage("package");
 */
public class PushServiceSideReceiver extends BroadcastReceiver {

    /**
     * Null until setHeartbeatReceiver is called, and ping alarms that arrive before then are
     * ignored.
     */
    private AlarmReceiver heartbeatReceiver;

    private ZallarixPushService pushService = null;

    private BindApplicationReceiver bindReceiver = null;

    private ConnectionChangeReceiver connectionReceiver = null;

    private JoinGroupReceiver joinGroupReceiver = null;

    private QuitGroupReceiver quitGroupReceiver = null;

    private ServiceConfigReceiver serviceConfigReceiver = null;

    public PushServiceSideReceiver(ZallarixPushService pushService) {
        this.pushService = pushService;

        // Every action in this filter has a matching case in onReceive that routes it to a helper.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zallarix.pushservice.sdk.action.BIND_PUSH_APPLICATION");
        filter.addAction("com.zallarix.pushservice.sdk.action.ACTION_PING_WAKE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.zallarix.pushservice.sdk.action.RETRY_NETWORK");
        filter.addAction(Intent.ACTION_SCREEN_ON);

        filter.addAction("com.zallarix.pushservice.sdk.action.JOIN_GROUPS");
        filter.addAction("com.zallarix.pushservice.sdk.action.QUIT_GROUPS");
        filter.addAction("com.zallarix.pushservice.sdk.action.SERVICE_CONFIG");


        // This is a separate filter because a data scheme on the first filter would stop its plain
        // actions, which carry no data, from matching.
        IntentFilter pkgf = new IntentFilter();
        pkgf.addAction(Intent.ACTION_PACKAGE_ADDED);
        pkgf.addDataScheme("package");

        // On API 33 and later the receiver is registered as not exported, and these three-argument
        // calls go straight to the platform. On older releases the call goes through the service's
        // overridden registerReceiver, which catches errors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
           this.pushService.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
           this.pushService.registerReceiver(this, pkgf, Context.RECEIVER_NOT_EXPORTED);
        } else {
           this.pushService.registerReceiver(this, filter);
           this.pushService.registerReceiver(this, pkgf);
        }

        // The helpers are plain objects that are never registered themselves. They run only when
        // onReceive calls them.
        bindReceiver = new BindApplicationReceiver(this.pushService);
        connectionReceiver = new ConnectionChangeReceiver(this.pushService);
        joinGroupReceiver = new JoinGroupReceiver(this.pushService);
        quitGroupReceiver = new QuitGroupReceiver(this.pushService);
        serviceConfigReceiver = new ServiceConfigReceiver(this.pushService);
    }

    /**
     * Unregisters first, so no further ping alarm is delivered to re-acquire the wakelock after it
     * is released.
     */
    public void shutdown() {
        unregisterSelf();
        if (heartbeatReceiver != null) {
            heartbeatReceiver.releaseHeartbeat();
        }
    }

    public void setHeartbeatReceiver(AlarmReceiver heartbeatReceiver) {
        this.heartbeatReceiver = heartbeatReceiver;
    }

    /**
     * One call removes both registrations, because Android unregisters a receiver from all of its
     * filters.
     */
    public void unregisterSelf() {
        pushService.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        PushLog.debug("PushServiceSideReceiver onReceive: "
                + intent.getComponent());

        // Actions without a case fall through with no effect.
        switch (intent.getAction()) {
            case "com.zallarix.pushservice.sdk.action.BIND_PUSH_APPLICATION": {
                bindReceiver.onReceive(context, intent);
                break;
            }
            case "com.zallarix.pushservice.sdk.action.ACTION_PING_WAKE": {
                if (heartbeatReceiver != null) {
                    heartbeatReceiver.onReceive(context, intent);
                }
                break;
            }
            // These three actions share one helper, which tells them apart by action itself.
            case ConnectivityManager.CONNECTIVITY_ACTION:
            case "com.zallarix.pushservice.sdk.action.RETRY_NETWORK":
            case Intent.ACTION_SCREEN_ON: {
                connectionReceiver.onReceive(context, intent);
                break;
            }

            case "com.zallarix.pushservice.sdk.action.JOIN_GROUPS":
                joinGroupReceiver.onReceive(context, intent);
                break;

            case "com.zallarix.pushservice.sdk.action.QUIT_GROUPS":
                quitGroupReceiver.onReceive(context,intent);
                break;

            case "com.zallarix.pushservice.sdk.action.SERVICE_CONFIG":
                serviceConfigReceiver.onReceive(context,intent);
                break;
        }

    }

}
