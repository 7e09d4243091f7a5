/*
 * On any broadcast, enqueues work for PhoneListenerService, whose onCreate registers the
 * call-state listener on its first creation in the process.
 */
package cn.rongcloud.rce.ui.incomingcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.rongcloud.rce.lib.log.RceLog;

public class RceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        RceLog.d("RceReceiver", "onReceive intent.");
        PhoneListenerService.enqueueWork(context, new Intent(context, PhoneListenerService.class));
    }
}
