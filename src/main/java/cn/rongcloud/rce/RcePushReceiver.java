/*
 * Handles push notification callbacks. An arrival increments the badge count, and clicks on two
 * RCE object names are consumed here instead of by the default handling. A multi-client click
 * checks the desktop lock status and may open the multi-client screen, and failed HW push
 * registration results are posted as sticky events.
 */
package cn.rongcloud.rce;

import android.content.Context;
import android.content.Intent;

import cn.rongcloud.rce.badge.BadgeHandler;
import cn.rongcloud.rce.lib.DevicesManagerTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.DevicesManagerStatusInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.ui.login.RCEMultiClientActivity;

import io.rong.eventbus.EventBus;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.List;

public class RcePushReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage message) {
        BadgeHandler.getInstance().updatePushMessageCount();
        // Returning false leaves the notification to the push SDK's default handling after the
        // badge count is updated.
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage message) {
        // RCE:Pin clicks are consumed with no action. RCE:MultiClient clicks start an asynchronous
        // status query and return true at once, before the result arrives.
        if (message.getObjectName().equals("RCE:Pin")) {
            return true;
        } else if (message.getObjectName().equals("RCE:MultiClient")) {
            DevicesManagerTask.getInstance().getDevicesManagerStatus(new SimpleResultCallback<DevicesManagerStatusInfo>() {
                @Override
                public void onSuccessOnUiThread(DevicesManagerStatusInfo devicesManagerStatusInfo) {
                    List<DevicesManagerStatusInfo.DataBean> list = devicesManagerStatusInfo.getData();
                    for (DevicesManagerStatusInfo.DataBean item : list) {
                        // Only the entry named pc_lock_screen matters. Its value is parsed with
                        // Boolean.parseBoolean, which gives true only for "true" ignoring case.
                        // NEW_TASK is required because the receiver's context is not an Activity.
                        if (item.getName().equals("pc_lock_screen")) {
                            boolean isLogin = Boolean.parseBoolean(item.getValue());
                            if (isLogin) {
                                Intent intent = new Intent(context, RCEMultiClientActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            });


            return true;
        }
        return false;
    }

    @Override
    public void onThirdPartyPushState(String pushType, String action, long resultCode) {
        // Only HW results with a nonzero code are posted. Posting them sticky means a subscriber
        // that registers later still receives the latest failure.
        if(pushType.equals("HW") && resultCode != 0){
            Event.ResolveHWPushEvent event = new Event.ResolveHWPushEvent();
            event.setErrorCode(resultCode);
            EventBus.getDefault().postSticky(event);
        }
    }
}
