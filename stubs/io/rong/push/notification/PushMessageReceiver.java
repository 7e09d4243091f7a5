/* Stand-in for the IM SDK's push part (not served by any registry): the receiver of push events. A broadcast
 * with the action ACTION_ARRIVED or ACTION_CLICKED and the notification as extra "message", or ACTION_STATE
 * with extras "pushType", "action" and "resultCode", is handed to the matching method. Where the app leaves
 * it to the SDK (the method answers false), an arrived message is shown as a notification whose tap comes back
 * here as ACTION_CLICKED, and a clicked one opens its conversation (rong://<package>/conversation/<type>?targetId=&title=,
 * titled with the conversation's name as the kit's conversation list gives it). */
package io.rong.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import io.rong.imkit.RongContext;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String ACTION_STATE = "io.rong.push.intent.THIRD_PARTY_PUSH_STATE";
    private static final String CHANNEL = "rc_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage message = intent.getParcelableExtra("message");
        if (ACTION_ARRIVED.equals(intent.getAction()) && message != null) {
            if (!onNotificationMessageArrived(context, message)) {
                show(context, message);
            }
        } else if (ACTION_CLICKED.equals(intent.getAction()) && message != null) {
            if (!onNotificationMessageClicked(context, message)) {
                Uri uri = Uri.parse("rong://" + context.getPackageName() + "/conversation/" + message.getConversationType())
                        .buildUpon().appendQueryParameter("targetId", message.getTargetId())
                        .appendQueryParameter("title", RongContext.getInstance().getConversationTemplate(message.getConversationType())
                                .getTitle(message.getTargetId())).build();
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else if (ACTION_STATE.equals(intent.getAction())) {
            onThirdPartyPushState(intent.getStringExtra("pushType"), intent.getStringExtra("action"),
                    intent.getLongExtra("resultCode", 0));
        }
    }

    /** One notification per conversation; tapping it sends ACTION_CLICKED to this receiver. */
    private void show(Context context, PushNotificationMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "IM", NotificationManager.IMPORTANCE_HIGH));
        }
        int id = (message.getConversationType() + ":" + message.getTargetId()).hashCode();
        Intent click = new Intent(ACTION_CLICKED).setClass(context, getClass()).putExtra("message", message);
        PendingIntent tap = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL)
                : new Notification.Builder(context);
        manager.notify(id, builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getPushContent())
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }

    /** Return true when the app shows the notification itself. */
    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

    /** Return true when the app handles the click itself. */
    public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);

    public void onThirdPartyPushState(String pushType, String action, long resultCode) {
    }
}
