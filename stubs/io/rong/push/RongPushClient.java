/* Stand-in for the IM SDK's push part (not served by any registry): a vendor push service can't be had here, so
 * registering only records the channel; the app gets its messages over the IM connection, and one that comes
 * while the app is in the background is handed to the app's push receivers as a pushed notification. */
package io.rong.push;

import android.content.Context;
import android.content.Intent;

import io.rong.common.RLog;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public final class RongPushClient {
    private static final String TAG = "RongPushClient";

    private RongPushClient() {
    }

    public static void registerHWPush(Context context) {
        RLog.i(TAG, "HW push channel registered (no push service here)");
    }

    public static void registerMiPush(Context context, String appId, String appKey) {
        RLog.i(TAG, "Mi push channel registered for " + appId + " (no push service here)");
    }

    /** Reports that a notification of the HW channel was opened (the intent that opened the app). */
    public static void recordHWNotificationEvent(Intent intent) {
        RLog.d(TAG, "notification opened: " + intent);
    }

    /** A message received in the background goes to the app's push receivers (ACTION_ARRIVED), titled with the app's name. */
    public static void messageArrived(Context context, Message message) {
        MessageContent content = message.getContent();
        java.util.List<String> words = content != null ? content.getSearchableWord() : null;
        String text = words != null && !words.isEmpty() ? words.get(0) : "[" + message.getObjectName() + "]";
        PushNotificationMessage push = new PushNotificationMessage(message.getObjectName(), text,
                message.getConversationType().getName(), message.getTargetId(),
                String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_ARRIVED).setPackage(context.getPackageName())
                .putExtra("message", push));
    }
}
