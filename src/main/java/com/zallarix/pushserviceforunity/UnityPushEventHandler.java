/*
 * Receives push SDK events and forwards each one to Unity twice: as a UnitySendMessage to the
 * PushService game object and, when PushServiceManager.EventHandler has been set, as a direct call
 * on that handler. Notification events pack title, text, date and silent into one string joined by
 * "_+_". Custom messages send only the notification text to Unity but pass the whole PushMessage
 * to the handler.
 */
package com.zallarix.pushserviceforunity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.zallarix.pushservice.sdk.MessageResult;
import com.zallarix.pushservice.sdk.PushEventHandler;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.CommonContentMessage;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;
import com.unity3d.player.UnityPlayer;

/**
 * <pre>
 *      desc   : 系统提供的PushEventHandler用于监听推送事件
 * </pre>
 */

public class UnityPushEventHandler extends PushEventHandler {
    /**
     * Joins the four values with "_+_"; for example ("Hi", "Sale", 5, false) gives
     * Hi_+_Sale_+_5_+_false, so a title or text that contains "_+_" cannot be split back apart.
     */
    public String PackMessage(String title, String text, long date, boolean silent) {
        return title + "_+_" + text + "_+_" + String.valueOf(date) + "_+_" + String.valueOf(silent);
    }

    @Override
    public void onBindSuccessEvent(BoundApplicationInfo boundApplicationInfo, Context context) {
        Log.d("~~~~~~PushService", "原生层回调，准备调用Unity");
        UnityPlayer.UnitySendMessage("PushService", "OnBindSuccessEvent", boundApplicationInfo.deviceId);

        // The C# handler is optional: until Init runs it stays null and only the Unity message
        // goes out.
        if (PushServiceManager.EventHandler != null) {
            Log.d("~~~~~~PushService", "准备回调项目传入的OnBindSuccess");
            PushServiceManager.EventHandler.OnBindSuccessEvent(boundApplicationInfo.deviceId);
        }
    }

    /**
     * 点击通知消息
     */
    @Override
    public void onClickCommonMessageEvent(Bundle bundle, PushMessage pushMessage, Context context) {
        // Calls the base class first so its click handling runs before Unity is told.
        super.onClickCommonMessageEvent(bundle, pushMessage, context);

        CommonContentMessage commmonMsg = pushMessage.commonContentMessage;
        UnityPlayer.UnitySendMessage("PushService", "OnClickCommonMessage",
                PackMessage(commmonMsg.notificationTitle, commmonMsg.notificationText, pushMessage.date, commmonMsg.silent));
        if (PushServiceManager.EventHandler != null) {
            PushServiceManager.EventHandler.OnClickCommonMessageEvent(commmonMsg.notificationTitle, commmonMsg.notificationText, pushMessage.date, commmonMsg.silent);
        }
    }

    /**
     * 推送收到通知消息时（通知消息）
     */
    @Override
    public MessageResult onReceiveCommonMessageEvent(PushMessage pushMessage, Context context) {
        // A fresh MessageResult with its default values is returned; nothing here changes it.
        MessageResult result = new MessageResult();

        CommonContentMessage commmonMsg = pushMessage.commonContentMessage;
        UnityPlayer.UnitySendMessage("PushService", "OnReceiveCommonMessageEvent",
                PackMessage(commmonMsg.notificationTitle, commmonMsg.notificationText, pushMessage.date, commmonMsg.silent));
        if (PushServiceManager.EventHandler != null) {
            PushServiceManager.EventHandler.OnReceiveCommonMessageEvent(commmonMsg.notificationTitle, commmonMsg.notificationText, pushMessage.date, commmonMsg.silent);
        }
        return result;
    }

    /**
     * 收到透传消息回调
     */
    @Override
    public void onReceiveCustomMessageEvent(PushMessage pushMessage, Context context) {
        //透传消息内容
        UnityPlayer.UnitySendMessage("PushService", "OnReceiveCustomMessageEvent", pushMessage.commonContentMessage.notificationText);
        if (PushServiceManager.EventHandler != null) {
            PushServiceManager.EventHandler.OnReceiveCustomMessageEvent(pushMessage);
        }

    }
}
