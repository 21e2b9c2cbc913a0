/*
 * Bridges Unity's C# side to the push SDK. Init stores the caller's event handler in a static
 * field, turns the flags and credential pairs into a PushParam through its builder, and starts the
 * SDK with UnityPushEventHandler as the handler class. That handler reads EventHandler on each
 * push event, so events that arrive before Init still reach Unity as messages but skip the C#
 * handler.
 */
package com.zallarix.pushserviceforunity;

import android.app.Activity;
import android.util.Log;

import com.zallarix.pushservice.sdk.PushProxy;
import com.zallarix.pushservice.sdk.handler.PushInitializer;
import com.zallarix.pushservice.sdk.handler.PushParam;
import com.unity3d.player.UnityPlayer;

/**
 * <pre>
 *      desc   : 用于和C#交互
 * </pre>
 */
public class PushServiceManager {
    /**
     * Static and set by Init; it is null until the first call, and a later Init replaces it.
     */
    public static IEventHandler EventHandler;

    public static String GetVersion() {
        return PushProxy.getSdkVersion();
    }

    /**
     * unity 调用的初始化
     */
    public static void Init(IEventHandler iEventHandler, boolean bEnableFcm, boolean bEnableVivo, boolean bEnabelHuawei, String mXMAppId,
                            String mXMAppKey, String mxMAppId, String mxMAppKey, String oppoAppKey, String oppoAppSecret, boolean bMixPush, boolean bOutTest,boolean bEnabelHms) {
        Log.d("~~~~~~PushService", "原生层Init调用");
        EventHandler = iEventHandler;

        PushParam.Builder builder = new PushParam.Builder(PushServiceManager.getUnityActivity());
        if (bEnableFcm) {
            Log.d("~~~~~~PushService", "bEnableFcm");
            builder.addFcm();
        }
        if(bEnabelHms)
        {
            Log.d("~~~~~~PushService", "bEnabelHms");
            builder.addHms();
        }
        if (bEnabelHuawei) {
            Log.d("~~~~~~PushService", "bEnabelHuawei");
            // addHuawei gets true only when bEnabelHms is false, so its setup depends on whether
            // addHms was also called.
            builder.addHuawei(bEnabelHms==false);
        }

        //小米推送
        if (!IsNullOrEmpty(mXMAppId) && !IsNullOrEmpty(mXMAppKey)) {
            // Credential-based channels like this one are added only when both of their strings
            // are non-empty; one missing value skips that channel without any error.
            Log.d("~~~~~~PushService", "小米");
            builder.addXiaomi(mXMAppId, mXMAppKey);
        }
        //魅族推送
        if (!IsNullOrEmpty(mxMAppId) && !IsNullOrEmpty(mxMAppKey)) {
            Log.d("~~~~~~PushService", "魅族");
            builder.addMeizu(mxMAppId, mxMAppKey);
        }
        //oppo推送
        if (!IsNullOrEmpty(oppoAppKey) && !IsNullOrEmpty(oppoAppSecret)) {
            Log.d("~~~~~~PushService", "oppo");
            builder.addOppo(oppoAppKey, oppoAppSecret);
        }

        if (bEnableVivo) {
            Log.d("~~~~~~PushService", "bEnableVivo");
            builder.addVivo();
        }
        Log.d("~~~~~~PushService mix", String.valueOf(bMixPush));
        Log.d("~~~~~~PushService debug", String.valueOf(bOutTest));

        // Both flags are passed through as given, whatever channels were added; build then fixes
        // the parameters before initPush.
        builder.setFlagMixPush(bMixPush);
        builder.setFlagOutTest(bOutTest);
        PushParam pushParam = builder.build();

        Log.d("~~~~~~PushService", "调用bindPushService");

        PushInitializer.initPush(UnityPushEventHandler.class, pushParam);
    }

    /**
     * 判断字符串是否为空
     */
    public static boolean IsNullOrEmpty(String value) {
        // Treats null and an empty string alike; a string of spaces counts as non-empty.
        if (null == value)
            return true;
        return value.isEmpty();
    }

    /**
     * 获取Activity
     */
    public static Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }

}
