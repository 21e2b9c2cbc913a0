/*
 * Common-message events pass the title, text, date and silent flag one by one, while custom
 * messages come as the whole PushMessage.
 */
package com.zallarix.pushserviceforunity;

import com.zallarix.pushservice.sdk.shared.data.PushMessage;

/**
 * The push events as the game's C# side receives them, through an AndroidJavaProxy handed to
 * PushServiceManager.Init.
 */
public interface IEventHandler {
    void OnBindSuccessEvent(String deviceId);

    void OnClickCommonMessageEvent(String title, String text, long date, boolean silent);

    void OnReceiveCommonMessageEvent(String title, String text, long date, boolean silent);

    void OnReceiveCustomMessageEvent(PushMessage message);
}
