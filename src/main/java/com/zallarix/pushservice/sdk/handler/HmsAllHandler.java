/*
 * Gets an HMS push token on a new worker thread and reports it to PushProxy.onBindSuccess. Support
 * requires only that HMS Core reports itself available; unlike HmsHandler, no Huawei property
 * check is made. PushParam.Builder appends this handler only when hmsAllEnabled is true.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.PushProxy;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;

public class HmsAllHandler extends PushHandler {


    /**
     * Read only by isSupported. registerPush and reportToken use the context passed to them.
     */
    private Context context;

    public HmsAllHandler(Context context) {
        this.context = context;

    }

    @Override
    void registerPush(final Context context, PushParam pushParam) {
        // Each call starts a new thread, so the blocking getToken call does not run on the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 获取appId，此处从agconnect-services.json中获取
                String appId;
                // 输入token标识"HCM"
                String tokenScope = "HCM";
                try {
                    appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    // 调用getToken获取token
                    String token = HmsInstanceId.getInstance(context).getToken(appId, tokenScope);
                    // An empty or null token is not reported, and an ApiException is only printed.
                    // In both cases no call is made to the next handler in the chain.
                    if (!TextUtils.isEmpty(token)) {
                        // 获取到token后上报
                        reportToken(context, token);
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    boolean isSupported() {
        int hmsCode = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context);
        PushLog.debug("huaweiMobileServicesAvailable: "+hmsCode);
        // 0 is the success code of isHuaweiMobileServicesAvailable; any other code makes the chain
        // move on.
        return hmsCode == 0;
    }

    @Override
    public String getName() {
        return "hms_all";
    }

    @Override
    String[] getTags() {
        return null;
    }

    /**
     * 上报token
     *
     * @param context 上下文
     * @param token   token
     */
    public void reportToken(Context context, String token) {
        // The suffix "_1" marks the channel: token "xyz" becomes deviceId "xyz_1", the same suffix
        // HmsHandler uses.
        PushLog.debug("HmsAllPush, token: " + token);
        BoundApplicationInfo boundApplicationInfo = new BoundApplicationInfo();
        boundApplicationInfo.deviceId = token + "_" + "1";
        PushProxy.onBindSuccess(boundApplicationInfo, context);
    }
}
