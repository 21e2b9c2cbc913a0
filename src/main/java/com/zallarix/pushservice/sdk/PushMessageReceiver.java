/*
 * Handles an incoming push. Style 1 (common) first asks the app's handler for display settings
 * through PushProxy; only when the stored mix flag is on does it build and post a system
 * notification itself. Style 2 (custom) goes straight to the handler, and other styles are
 * ignored. The notification's tap target is chosen in the same order as PushEventHandler's click
 * handling (activity class, then URL, then launcher), plus any JSON extras. It is wrapped in a
 * PendingIntent keyed by the handler's notification id.
 */
package com.zallarix.pushservice.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing message is logged and the broadcast is dropped.
        PushMessage msg = (PushMessage)intent.getSerializableExtra("APP_PUSH_MESSAGE");
        if (msg == null) {
            PushLog.error("null push message.");
            return;
        }
        if (msg.style == 1) {
            PushLog.debug("PushMessageReceiver(onReceive): PUSH_STYLE_COMMON");
            // Runs before the mix check, so the handler sees every common message even when this
            // receiver posts nothing.
            MessageResult messageResult = PushProxy.onReceiveCommonMessage(msg, context);

            // Uses the same ZALLARIX_PUSH_STORAGE preferences as PushProxy and
            // RegisteredDeviceReceiver. The flag defaults to false, and then no notification is
            // shown from here.
            SharedPreferences sp = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE);
            //获取mix模式
            boolean isMix = sp.getBoolean("KEY_EVENT_HANDLER_MIX",false);

            if(isMix){
                PushLog.debug("PushMessageReceiver: isMix");

                Notification.Builder builder = new Notification.Builder(context);
                int notificationIconRes = messageResult.icon;
                // An icon of -1 from the handler means none was chosen, so the app's own icon is
                // used. If the package can't be read, 0 is used.
                if (notificationIconRes == -1) {
                    // fall back to the application icon
                    try {
                        ApplicationInfo applicationInfo =
                            context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                        notificationIconRes = applicationInfo.icon;
                    } catch (PackageManager.NameNotFoundException e) {
                        notificationIconRes = 0;
                        PushLog.error("Cannot find the package, may be unistalling itself.");
                    }
                }
                builder.setSmallIcon(notificationIconRes);	// small icon for notification
                builder.setContentTitle(msg.commonContentMessage.notificationTitle);
                builder.setContentText(msg.commonContentMessage.notificationText);
                //通知的初始弹出文字
                builder.setTicker(msg.commonContentMessage.notificationText);

                NotificationManager notificationManager =
                        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Notification channels exist from API 26; on older releases this block is skipped
                // and no channel is set.
                if (android.os.Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
                    try {
                        // if user has set custom channel, use user's
                        if (messageResult.channel != null) {
                            builder.setChannelId(messageResult.channel.getId());
                            notificationManager.createNotificationChannel(messageResult.channel);
                        }
                        // or, using default settings
                        else {
                            builder.setChannelId("push_sdk_channel");
                            String name = context.getPackageName();
                            NotificationChannel notificationChannel = new NotificationChannel("push_sdk_channel", name, NotificationManager.IMPORTANCE_DEFAULT);
                            notificationManager.createNotificationChannel(notificationChannel);
                        }

                    }
                    catch(Exception ex) {
                        PushLog.error("fail to create channel: " + ex.getMessage());
                    }

                }
                // Silent messages get neither the default notification sound nor high priority.
                // setPriority is only called from API 16 (JELLY_BEAN).
                if (!msg.commonContentMessage.silent) {
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    if(android.os.Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN){
                        builder.setPriority(Notification.PRIORITY_HIGH);
                    }
                }
                // Starts as an empty intent, so the extras and PendingIntent steps below always
                // have a non-null target even when every branch fails.
                Intent intentUrl=new Intent();

                try {
                    if (!TextUtils.isEmpty(msg.commonContentMessage.intent)) {
                        PushLog.info("onClick:" + msg.commonContentMessage.intent);
                        intentUrl = new Intent(context, Class.forName(msg.commonContentMessage.intent));
                        intentUrl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    else if (!TextUtils.isEmpty(msg.commonContentMessage.url)) {
                        PushLog.info("onClick:" + msg.commonContentMessage.url);

                        intentUrl = new Intent();
                        intentUrl.setAction(Intent.ACTION_VIEW);
                        intentUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentUrl.setData(Uri.parse(msg.commonContentMessage.url));
                    }
                    else {
                        PushLog.info("onClick: start default");
                        // we need start main app by default; without a launcher activity the
                        // empty intent stays
                        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        if (launch != null) {
                            intentUrl = launch;
                            intentUrl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    }
                } catch (Exception ex) {
                    PushLog.warn("No activity definition found for " +
                            msg.commonContentMessage.intent +
                            ", will not start activity.");
                }

                // intentExtras is parsed as one JSON object. Serializable top-level values, such
                // as strings and boxed numbers, are added as they are. Nested objects and arrays
                // are added as their JSON text, and anything else is skipped. For example, an id
                // of 7 and tags of ["a"] yield an Integer extra id=7 and a String extra
                // tags="[\"a\"]".
                if(msg.commonContentMessage.intentExtras!=null){
                    try {
                        JSONObject json = new JSONObject(msg.commonContentMessage.intentExtras);
                        Iterator<String> it = json.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            Object value = json.get(key);
                            if(value instanceof Serializable) {
                                intentUrl.putExtra(key, (Serializable)value);
                            }
                            else if(value instanceof JSONObject || value instanceof  JSONArray){
                                intentUrl.putExtra(key, value.toString());
                                PushLog.warn("IntentExtras does not support nested object, will generate json string for field:" + key);
                            }
                            else {
                                PushLog.warn("IntentExtras does not support nested object, will skip field:" + key);
                            }
                        }
                    } catch (JSONException e) {
                        PushLog.warn("Malformed JSON data from Push Message Extras, Will skip these data");
                    }
                }
                // A link opens in whichever app handles it; other targets stay in this package.
                if (intentUrl.getData() == null) {
                    intentUrl.setPackage(context.getPackageName());
                }
                PendingIntent pi = null;

                // FLAG_IMMUTABLE exists from API 23 (M). Before that, FLAG_ONE_SHOT is used, so
                // that PendingIntent can fire only once.
                if (android.os.Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
                    // One PendingIntent a notification id: a notification that replaces one with
                    // the same id carries its own extras.
                    pi = PendingIntent.getActivity(context, messageResult.notificationId, intentUrl,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                }
                else {
                    pi = PendingIntent.getActivity(context, messageResult.notificationId, intentUrl,
                            PendingIntent.FLAG_ONE_SHOT);
                }
                PushLog.info("PushMessageReceiver set PendingIntent");
                builder.setContentIntent(pi);
                // Auto-cancel removes the notification when it is tapped.
                builder.setAutoCancel(true);
                // Posting with an id already showing replaces that notification instead of adding
                // a new one.
                notificationManager.notify(messageResult.notificationId, builder.getNotification());
            }

        }
        else if (msg.style == 2) {
            // Custom messages go only to the handler; no notification is built for them.
            PushLog.debug("PushMessageReceiver(onReceive): PUSH_STYLE_CUSTOM");
            PushProxy.onReceiveCustomMessage(msg, context);
        }
    }
}
