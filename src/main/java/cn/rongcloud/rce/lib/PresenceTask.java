package cn.rongcloud.rce.lib;

import cn.rongcloud.rce.lib.model.PresenceInfo;
import cn.rongcloud.rce.lib.net.RceHttpClient;

/**
 * Subscriptions to other users' presence: the server answers with the current presence on each
 * platform and for how long the subscription holds; changes come as presence messages meanwhile.
 */
public class PresenceTask extends ITask {
    private static final PresenceTask INSTANCE = new PresenceTask();

    private PresenceTask() {
    }

    public static PresenceTask getInstance() {
        return INSTANCE;
    }

    public void subscribeLoginStatus(final String userId, final SimpleResultCallback<PresenceInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onSuccess(RceHttpClient.GSON.fromJson(
                            RceHttpClient.post("presence/" + userId + "/subscribe", null), PresenceInfo.class));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    public void unsubscribeLoginStatus(final String userId) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    RceHttpClient.post("presence/" + userId + "/unsubscribe", null);
                } catch (RceHttpClient.RceException e) {
                    // the subscription runs out by itself
                }
            }
        });
    }
}
