/*
 * Asks the server for the multi-device settings status. It parses the reply into
 * DevicesManagerStatusInfo on the background runner, and any RceException fails the callback with
 * its code. Nothing is stored locally.
 */
package cn.rongcloud.rce.lib;

import cn.rongcloud.rce.lib.model.DevicesManagerStatusInfo;
import cn.rongcloud.rce.lib.net.RceHttpClient;

/**
 * The user's settings that concern the other logged-in devices.
 */
public class DevicesManagerTask extends ITask {
    private static final DevicesManagerTask INSTANCE = new DevicesManagerTask();

    private DevicesManagerTask() {
    }

    public static DevicesManagerTask getInstance() {
        return INSTANCE;
    }

    public void getDevicesManagerStatus(final SimpleResultCallback<DevicesManagerStatusInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // The status is read fresh on each call; nothing is cached.
                    callback.onSuccess(RceHttpClient.GSON.fromJson(RceHttpClient.get("devices/status"),
                            DevicesManagerStatusInfo.class));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }
}
