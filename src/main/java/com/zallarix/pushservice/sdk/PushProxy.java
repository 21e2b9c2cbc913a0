/*
 * Static bridge from the SDK receivers to the app's PushEventHandler subclass. Every entry point
 * first calls initHandler, which lazily creates the class named under KEY_EVENT_HANDLER_CLASS_NAME
 * in ZALLARIX_PUSH_STORAGE. Calls are forwarded only when a handler exists. When none exists,
 * onReceiveCommonMessage returns a fresh default MessageResult and the other entry points do
 * nothing.
 */
package com.zallarix.pushservice.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

public class PushProxy {
	/**
	 * Set once instantiation fails, so a bad class name is not retried for the rest of the
	 * process. A missing name leaves it false, so a later call after binding can still create the
	 * handler.
	 */
	private static boolean initFailed;
	private static PushEventHandler handler;

	private static boolean initHandler(Context context) {
		if (handler == null  && !initFailed) {

            SharedPreferences sp = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE);
			String className = sp.getString("KEY_EVENT_HANDLER_CLASS_NAME", null);
			// No stored name means the app has not bound yet. The method returns false and tries
			// again on the next call.
			if (className != null) {
				try {
					// newInstance needs an accessible no-argument constructor; without one it
					// throws one of the two exceptions caught just below.
					handler = (PushEventHandler)Class.forName(className).newInstance();
				} catch (InstantiationException e) {
					initFailed=true;
					PushLog.error("Your PushEventHandler should have a public constructor with no parameters");
					return false;
				} catch (IllegalAccessException e) {
					initFailed=true;
					PushLog.error("Your PushEventHandler should have a public constructor with no parameters");
					return false;
				} catch (ClassNotFoundException e) {
					initFailed=true;
					PushLog.error("PushEventHandler not found. This is probably due to a change in the name of your PushEventHandler." +
							" Never change the class name or obscure this class in production!");
					return false;
				}
			} else {
				PushLog.error("Client not registered yet. Please bind application before sending push messages.");

				return false;
			}
		}
		return handler != null;
	}

    public static void onBindSuccess(BoundApplicationInfo info, Context context) {
        // Reached from RegisteredDeviceReceiver after the mix suffix has been added to deviceId.
        PushLog.info("ZallarixPushProxy, onBindApplicationSuccess, info: " + info.deviceId);
        if (initHandler(context)) {
            handler.onBindSuccessEvent(info, context);
        }
    }

    static void onClickMessage(Bundle extra, PushMessage msg, Context context) {
        PushLog.info("ZallarixPushProxy, onClickCommonMessageEvent");
        if (initHandler(context)) {
            handler.onClickCommonMessageEvent(extra, msg, context);
        }
    }

    public static MessageResult onReceiveCommonMessage(PushMessage msg, Context context) {
        if (initHandler(context)) {
            return handler.onReceiveCommonMessageEvent(msg, context);
        }
        // Without a handler, the caller still gets a usable default result for building the
        // notification.
        return new MessageResult();
    }

    public static void onReceiveCustomMessage(PushMessage msg, Context context) {
        if (initHandler(context)) {
            handler.onReceiveCustomMessageEvent(msg, context);
        }
    }

    public static String getSdkVersion() {
		return "1.19.6";
    }
}
