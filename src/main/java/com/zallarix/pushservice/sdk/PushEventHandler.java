/*
 * Base class for the app's push callbacks. PushProxy instantiates the subclass by reflection from
 * a stored class name, which is why it needs a public no-argument constructor. Bind and
 * custom-message events are abstract. Common-message display and click handling have defaults that
 * a subclass may override.
 */
package com.zallarix.pushservice.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

/**
 * @description Process push events. User defined class should extend this abstract class.
 *             Note: Your extended class should have a public constructor with no parameters.
 */
public abstract class PushEventHandler {

	/**
	 * Event that device bound successfully. Your extended class should process this event.
	 * @param info  the registered device information.
     * @param context caller's context.
	 */
	public abstract void onBindSuccessEvent(BoundApplicationInfo info, Context context);

    /**
     * Event that message arrived. Your extended class should process this event.
     * @param message the pushed message.
     * @param context caller's context.
     */
    public abstract void onReceiveCustomMessageEvent(PushMessage message, Context context);

    /**
     * This function will return a MessageResult before the common notification was fired.
     * You can configure some display params by overriding this method.
     * @param message the pushed message.
     * @param context caller's context.
     * @return the common message result.
     */
    public  MessageResult onReceiveCommonMessageEvent(PushMessage message, Context context) {
        // PushMessageReceiver reads icon, channel and notificationId from the returned object when
        // it builds the notification. This default leaves those values to MessageResult's own
        // defaults.
        return new MessageResult();
    }


    /**
     * Event that common push notification is clicked.
     * Normally you can overrode this method to jump to particular activity
     * @param message the pushed message.
     * @param extra the message extras.
     */
    public void onClickCommonMessageEvent(Bundle extra, PushMessage message, Context context) {
        // A null message makes the click do nothing.
        if (message == null) {
            return;
        }
        // Picks the target in order: an explicit activity class name, then a URL, then the app's
        // launcher activity. For example, an empty intent with url set opens an ACTION_VIEW on
        // that URI, and extras are not attached in that branch.
        try {
            if (!TextUtils.isEmpty(message.commonContentMessage.intent)) {
                PushLog.info("onClick:" + message.commonContentMessage.intent);
                // An unknown class name makes Class.forName throw ClassNotFoundException. The
                // catch below logs it and no activity starts.
                Intent intent = new Intent(context, Class.forName(message.commonContentMessage.intent));

                intent.putExtras(extra);
                // NEW_TASK is needed because the context here comes from a receiver, not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            else if (!TextUtils.isEmpty(message.commonContentMessage.url)) {
                PushLog.info("onClick:" + message.commonContentMessage.url);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(message.commonContentMessage.url));
                context.startActivity(intent);
            }
            else {
                PushLog.info("onClick: start default");
                // we need start main app by default
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                intent.putExtras(extra);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception ex) {
            PushLog.warn("No activity definition found for " +
                    message.commonContentMessage.intent +
                    ", will not start activity.");
        }
    }
}
