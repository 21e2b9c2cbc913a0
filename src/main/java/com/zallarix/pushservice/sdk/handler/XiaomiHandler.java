/*
 * Registers with Xiaomi MiPush using an app id and key, but only from the app's main process.
 * Support needs non-empty credentials and a device manufacturer of exactly "Xiaomi". Registration
 * from any other process is skipped with a warning.
 */
package com.zallarix.pushservice.sdk.handler;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

class XiaomiHandler extends PushHandler {

    private String appId = null;
    private String appKey = null;

    XiaomiHandler(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    boolean isSupported() {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            PushLog.warn("XiaoMiPush, invalid appId or appKey");
            return false;
        }
        // The comparison is exact and case-sensitive on Build.MANUFACTURER, so any other spelling
        // of the name fails.
        if (!Build.MANUFACTURER.equals("Xiaomi")) {
            PushLog.info("XiaoMiPush, manufacture not match, " + Build.MANUFACTURER);
            return false;
        }
        return true;
    }

    /**
     * 检测当前是否运行在主进程
     */
    private static boolean isMainProcess(Context context) {
        // The main process is the one named after the package. It is found by matching this
        // process's pid in the running process list.
        ActivityManager am = ((ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processes =
                am.getRunningAppProcesses();
        String mainProcess = context.getPackageName();
        int myPid = android.os.Process.myPid();
        // If no entry matches both the pid and the name, the method returns false and registration
        // is skipped.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == myPid && mainProcess.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    void registerPush(Context context, PushParam pushParam) {
        // In a non-main process nothing is registered, and the chain does not move on to another
        // handler.
        if (isMainProcess(context)) {
            MiPushClient.registerPush(context, appId, appKey);
        }
        else {
            PushLog.warn("XiaoMiPush, not running on main process, pass.");
        }
    }

    @Override
    public String getName() {
        return "xiaomi";
    }

    @Override
    String[] getTags() {
        return null;
    }
}
