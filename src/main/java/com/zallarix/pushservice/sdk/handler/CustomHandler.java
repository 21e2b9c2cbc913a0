/*
 * Fallback channel that needs no vendor SDK. It sets a start flag in the app's private
 * ZALLARIX_PUSH_STORAGE preferences, then sends an INVOKE_PUSH_SERVICE intent through
 * PushIntentSender. The intent is limited to this app's package and carries the package name.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.util.PushIntentSender;

class CustomHandler extends PushHandler {
    @Override
    void registerPush(Context context, PushParam pushParam) {
        PushLog.info("customPush, bindPushService, pkgName: " + context.getPackageName());
        SharedPreferences storage = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before the intent below is sent.
        storage.edit().putBoolean("KEY_EVENT_HANDLER_START_FLAG", true).commit();
        Intent intent = new Intent();
        intent.setAction("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("BIND_APPLICATION_PACKAGE_NAME", context.getPackageName());
        PushIntentSender.send(context,intent);
    }

    /**
     * Always true, so the chain stops at this handler whenever it is reached. PushParam.Builder
     * appends it as the last handler by default.
     */
    @Override
    boolean isSupported() {
        return true;
    }

    @Override
    public String getName() {
        return "custom";
    }

    @Override
    String[] getTags() {
        return null;
    }
}
