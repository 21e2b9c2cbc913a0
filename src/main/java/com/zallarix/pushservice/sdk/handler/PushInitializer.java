/*
 * Applies a built PushParam. It sets the debug flag and logging, optionally disables the broadcast
 * receivers of vendors this device does not support, and stores the event handler class and flags
 * in ZALLARIX_PUSH_STORAGE. Only then does it run the handler chain from the first handler. If the
 * out-test flag differs from the last stored value, the push service is notified by a
 * SERVICE_CONFIG intent.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.zallarix.pushservice.sdk.PushEventHandler;
import com.zallarix.pushservice.sdk.channel.MeizuPushReceiver;
import com.zallarix.pushservice.sdk.channel.VivoPushReceiver;
import com.zallarix.pushservice.sdk.channel.XiaomiMessageReceiver;
import com.zallarix.pushservice.sdk.global.DebugConfig;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.util.PushIntentSender;
import com.huawei.hms.support.api.push.PushMsgReceiver;
import com.huawei.hms.support.api.push.PushReceiver;
import com.xiaomi.push.service.receivers.NetworkStatusReceiver;
import com.xiaomi.push.service.receivers.PingReceiver;

import java.util.ArrayList;
import java.util.List;

public class PushInitializer {

    public static void initPush(Class<? extends PushEventHandler> clazz, PushParam param) {

        // The same flag also switches logging, so logging is on exactly when flagOutTest is true.
        DebugConfig.flagOutTest = param.isFlagOutTest();
        PushLog.setLogEnabled(param.isFlagOutTest());

        // PushLog is initialised before any step below writes to the log.
        PushLog.init(param.getContext(), "client");
        if (param.isUnregisterReceiver()) {
            disableUnusedReceivers(param.getContext());
        }

        // Config is stored before the chain restarts, so anything started by the handlers that
        // reads ZALLARIX_PUSH_STORAGE sees the new values.
        cacheConfig(param.getContext(), clazz, param);

        // restart sets the index back to zero, so every initPush call tries all handlers again
        // from the start.
        param.getChain().restart(param);

    }

    /**
     * All keys go out in one commit. force_sync is set to true and KEY_EVENT_MQTT_LOG to false on
     * every call, whatever the param holds.
     */
    private static void cacheConfig(Context context, Class<? extends PushEventHandler> clazz, PushParam param) {
        SharedPreferences storage = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        editor.putString("KEY_EVENT_HANDLER_CLASS_NAME", clazz.getName());
        editor.putBoolean("KEY_EVENT_HANDLER_MIX", param.isFlagMixPush());
        editor.putBoolean("force_sync", true);
        editor.putBoolean("KEY_EVENT_MQTT_LOG", false);
        // The previous value is read before commit. It holds what the last call stored, or false
        // on the first run.
        boolean cacheOutTestFlag = storage.getBoolean("KEY_FLAG_OUT_TEST", false);
        editor.putBoolean("KEY_FLAG_OUT_TEST", param.isFlagOutTest());
        editor.commit();
        PushLog.debug("cacheOutTestFlag：" + cacheOutTestFlag);
        PushLog.debug("param.getFlagOutTest()：" + param.isFlagOutTest());
        // Example: stored false and param true sends an intent with SERVICE_CONFIG_DEBUG_MODE set
        // to true. A first run with false sends nothing.
        if (cacheOutTestFlag != param.isFlagOutTest()) {
            PushLog.debug("服务器类型变动通知");
            Intent intent = new Intent("com.zallarix.pushservice.sdk.action.SERVICE_CONFIG");
            intent.setPackage(context.getPackageName());
            intent.putExtra("SERVICE_CONFIG_DEBUG_MODE", param.isFlagOutTest());
            PushIntentSender.send(context,intent);
        }
    }

    /**
     * Starts from all seven vendor receivers and removes those whose handler reports support on
     * this device; the rest are disabled in the package manager. This method only disables
     * receivers and never re-enables one.
     */
    private static void disableUnusedReceivers(Context context) {
        List<Class> receivers = new ArrayList<>();
        receivers.add(VivoPushReceiver.class);
        receivers.add(XiaomiMessageReceiver.class);
        receivers.add(NetworkStatusReceiver.class);
        receivers.add(PingReceiver.class);
        receivers.add(PushMsgReceiver.class);
        receivers.add(PushReceiver.class);
        receivers.add(MeizuPushReceiver.class);
        // The "0" values only pass the non-empty checks, so the device checks decide the result.
        // These handlers are never registered.
        MeizuHandler meizuHandler = new MeizuHandler("0", "0", context);
        HmsHandler hmsHandler = new HmsHandler(context);
        XiaomiHandler xiaomiHandler = new XiaomiHandler("0", "0");
        VivoHandler vivoHandler = new VivoHandler(context);
        //判定条件：设备支持的推送保留其Receiver
        if (meizuHandler.isSupported())
            receivers.remove(MeizuPushReceiver.class);
        // Both Huawei receivers stay enabled only when HmsHandler's check passes, which also
        // requires the Huawei property.
        if (hmsHandler.isSupported()) {
            receivers.remove(PushReceiver.class);
            receivers.remove(PushMsgReceiver.class);
        }
        // The three MiPush receivers stay enabled together, and only when the manufacturer string
        // is exactly "Xiaomi".
        if (xiaomiHandler.isSupported()) {
            receivers.remove(PingReceiver.class);
            receivers.remove(NetworkStatusReceiver.class);
            receivers.remove(XiaomiMessageReceiver.class);
        }
        if (vivoHandler.isSupported())
            receivers.remove(VivoPushReceiver.class);
        //进行禁止接收广播设置。
        for (Class cls : receivers) {
            ComponentName receiver = new ComponentName(context, cls);
            // DONT_KILL_APP keeps the app process running while each component state changes.
            context.getPackageManager().setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            PushLog.debug("disabled broadcast：" + receiver.getClassName());
        }
    }

}
