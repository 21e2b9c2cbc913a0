/*
 * Answers discovery signals sent by other packages. installServerReceiver registers, once, an
 * exported receiver for the connect-signal action on the application context. On each signal that
 * receiver replies with a start-signal broadcast addressed to the package named in the signal's
 * extra, carrying this package's name. uninstallReceivers unregisters whichever of the client and
 * server receivers are set, on that same application context.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.util.PushIntentSender;

import java.util.ArrayList;
import java.util.List;

public class PackageSniffer {

    private List<String> packageList = new ArrayList<>();

    /**
     * Static, so it holds no reference to a PackageSniffer instance; everything it needs comes
     * from the context and the intent.
     */
    private static class ConnectSignalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.zallarix.pushservice.sdk.action.SERVICE_CONNECT_SIGNAL".equals(intent.getAction())) {
                    String callingPackage = intent.getStringExtra("START_APPLICATION_PACKAGE_NAME");
                    Intent startSignal = new Intent();
                    startSignal.setAction("com.zallarix.pushservice.sdk.action.SERVICE_START_SIGNAL");
                    startSignal.setPackage(callingPackage);
                    // Tells the caller which package answered its signal.
                    startSignal.putExtra("DY_PACKAGE", context.getPackageName());

                    PushIntentSender.send(context,startSignal);
                    PushLog.info("PackageSniffer, server, " + context.getPackageName() + " (" + context.hashCode() + ")  response to " + callingPackage);
                }
            } catch (Exception e) {
                // Any failure is logged rather than thrown, so it does not escape onReceive.
                PushLog.warn("PackageSniffer, server, error: " + e);
            }
        }
    }

    private BroadcastReceiver clientReceiver = null;
    private BroadcastReceiver serverReceiver = null;

    public void installServerReceiver(Context context) {
        // A second call while a receiver is held returns here, so the receiver is not registered
        // twice.
        if (this.serverReceiver != null) return;

        this.serverReceiver = new ConnectSignalReceiver();

        try {
            // The application context outlives the passed-in context, and uninstallReceivers
            // unregisters on that same application context, as Android requires.
            Context appContext = context.getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From TIRAMISU on, an export flag is passed. The connect signal comes from other
                // packages, so the receiver is exported.
                appContext.registerReceiver(this.serverReceiver, new IntentFilter("com.zallarix.pushservice.sdk.action.SERVICE_CONNECT_SIGNAL"), Context.RECEIVER_EXPORTED);
            } else {
                appContext.registerReceiver(this.serverReceiver, new IntentFilter("com.zallarix.pushservice.sdk.action.SERVICE_CONNECT_SIGNAL"));
            }
            PushLog.info("PackageSniffer, installServer on " + appContext.getPackageName());
        } catch (Exception e) {
            PushLog.warn("PackageSniffer, installServer, error: " + e);
        }
    }

    public void uninstallReceivers(Context context) {
        Context appContext = context.getApplicationContext();

        if (this.clientReceiver != null) {
            try {
                appContext.unregisterReceiver(this.clientReceiver);
                // Cleared only after a successful unregister, so a failed attempt leaves the field
                // set and a later call tries again.
                this.clientReceiver = null;
            } catch (Exception e) {
                PushLog.warn("PackageSniffer, uninstallClient, error: " + e);
            }
        }

        if (this.serverReceiver != null) {
            try {
                appContext.unregisterReceiver(this.serverReceiver);
                this.serverReceiver = null;
            } catch (Exception e) {
                PushLog.warn("PackageSniffer, uninstallServer, error: " + e);
            }
        }
    }
}
