/*
 * Watches connectivity broadcasts and posts a NetWorkStateEvent over the event bus only when the
 * network comes back after being lost. Each broadcast is classified by NetWorkUtils.getAPNType:
 * codes 1 to 4 count as connected, and any other code marks the connection as broken. That flag is
 * the only state carried from one broadcast to the next.
 */
package com.calsalia.schedule.broadcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calsalia.modulebase.event.NetWorkStateEvent;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.schedule.util.NetWorkUtils;

public final class NetWorkStateReceiver extends BroadcastReceiver {
    //网络中断
    private boolean connectionIsBroken = false;
    private static NetWorkStateReceiver instance;

    /**
     * Lazily creates one shared receiver, so the flag survives between broadcasts that are
     * delivered to this instance.
     */
    public static NetWorkStateReceiver getInstance() {
        if (instance == null) {
            instance = new NetWorkStateReceiver();
        }
        return instance;
    }

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        int netType = NetWorkUtils.getAPNType(context);
        switch (netType) {
            case 1:
            case 2:
            case 3:
            case 4:
                //网络连接了
                if (connectionIsBroken) {
                    //网络中断后重新连上了网络
                    EventBusUtils.post(new NetWorkStateEvent(netType, "网络重新连接"));
                }
                connectionIsBroken = false;
                break;
            default:
                //网络中断了
                connectionIsBroken = true;
                break;
        }
    }

}
