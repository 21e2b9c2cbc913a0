// Stand-in for the UnionPay SDK's com.unionpay.UPPayAssistEx. There is no UnionPay plugin or bank
// here: startPay opens PluginActivity for result (request code 10), which answers "cancel", so a
// payment never succeeds. Only a test's own call to setPluginInstalled(false) makes startPay
// report the plugin as missing (-1) instead.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UPPayAssistEx {
    private static final int PLUGIN_NOT_INSTALLED = -1;
    private static final int PLUGIN_VALID = 0;
    static final int REQUEST_PAY = 10;

    private static boolean installed = true;

    /** For tests only. */
    public static void setPluginInstalled(boolean value) {
        installed = value;
    }

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        if (!installed) {
            return PLUGIN_NOT_INSTALLED;
        }
        Intent intent = new Intent(activity, PluginActivity.class);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_PAY);
        return PLUGIN_VALID;
    }

    public static void installUPPayPlugin(Context context) {
        // Only logs; the SDK's call starts installing the payment plugin.
        Log.i("UPPayAssistEx", "no UnionPay plugin can be installed here");
    }
}
