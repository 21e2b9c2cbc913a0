/*
 * Handles a tap on a push notification. It takes the serialized PushMessage out of the extras and
 * passes it, with the remaining extras, to the app's handler through PushProxy. It then sends a
 * PUSH_MESSAGE_CLICKED intent aimed at PushServiceInvoker through PushIntentSender.
 */
package com.zallarix.pushservice.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallarix.pushservice.sdk.global.PushServiceInvoker;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;
import com.zallarix.pushservice.sdk.util.PushIntentSender;

class PushClickReceiver extends BroadcastReceiver {
	@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extra = intent.getExtras();
			PushMessage msg = (PushMessage)extra.getSerializable("APP_PUSH_MESSAGE");



			// Removing the message first means the extras given to the handler, and copied onto
			// any activity it starts, carry only the other keys.
			extra.remove("APP_PUSH_MESSAGE");

			PushProxy.onClickMessage(extra, msg, context);


			// start service
			Intent startService = new Intent();

			startService.setAction("com.zallarix.pushservice.sdk.event.PUSH_MESSAGE_CLICKED");

			// FLAG_INCLUDE_STOPPED_PACKAGES lets the intent reach the component even while its
			// package is in the stopped state.
			startService.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			startService.setComponent(new ComponentName(context, PushServiceInvoker.class.getName()));
			PushIntentSender.send(context, startService);
		}
}
