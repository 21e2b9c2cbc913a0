/*
 * Handles a bind-success broadcast. It reads the bound info and an optional package name from the
 * intent, and appends "_0" to the device id when the mix flag is stored. It wraps the info with
 * the package name when one is present, then passes it to PushProxy.onBindSuccess.
 */
package com.zallarix.pushservice.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.ExtendedBoundApplicationInfo;

class RegisteredDeviceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BoundApplicationInfo info =  (BoundApplicationInfo)intent.getSerializableExtra("BOUNDED_APPLICATION_INFO");
        String packageName = intent.getStringExtra("BOUNDED_APPLICATION_PACKAGE_NAME");

        //加上id后缀 根据mix模式
        SharedPreferences sp = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE);
        boolean isMix = sp.getBoolean("KEY_EVENT_HANDLER_MIX",false);
        // Changes the received object in place. For example, deviceId "abc" with mix on becomes
        // "abc_0"; with mix off it stays "abc".
        info.deviceId = info.deviceId + ( isMix ? "_0" : "");
        PushLog.debug("SUFFIX, getRegisteredDeviceInfo: set DY suffix _0 " + isMix+" id:"+info.deviceId);

        // Only a non-empty package name produces an ExtendedBoundApplicationInfo with from set;
        // otherwise the handler gets the plain info.
        if (!TextUtils.isEmpty(packageName)) {
            ExtendedBoundApplicationInfo extendedInfo = new ExtendedBoundApplicationInfo(info);
            extendedInfo.from = packageName;
            info = extendedInfo;
        }

        PushProxy.onBindSuccess(info, context);
    }

}
