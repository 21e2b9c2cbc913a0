/*
 * Handles Huawei push callbacks. Incoming messages are logged and passed to the base service
 * unchanged. Each new token is wrapped as a device id and reported to PushProxy as a successful
 * bind, with this service as the context.
 */
package com.zallarix.pushservice.sdk.channel;

import com.zallarix.pushservice.sdk.PushProxy;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class ZallarixHmsMessageService extends HmsMessageService {

    private static final String TAG = "HmsMessageService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushLog.debug(TAG + ", onMessageReceived: " + remoteMessage.toString());
        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        refreshedToken(token);
    }

    public void refreshedToken(String token) {
        PushLog.debug(TAG + ", token: " + token);

        BoundApplicationInfo appInfo = new BoundApplicationInfo();
        // The device id is the token with "_1" appended, so token abc becomes abc_1.
        appInfo.deviceId = token + "_1";
        PushProxy.onBindSuccess(appInfo, this);
    }
}
