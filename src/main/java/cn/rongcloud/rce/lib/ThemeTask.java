/*
 * Wraps two app-server calls in runInBackground runnables and answers each through the given
 * callback, so results reach the caller via SimpleResultCallback's UI-thread hop. Only
 * RceException is turned into onFail, carrying its error code through.
 */
package cn.rongcloud.rce.lib;

import java.io.File;

import cn.rongcloud.rce.lib.model.internal.HistoryVersionInfo;
import cn.rongcloud.rce.lib.net.RceHttpClient;

/**
 * Files and the app's own information on the app server: uploads (answered with the file's URL)
 * and the list of the app's versions.
 */
public class ThemeTask extends ITask {
    private static final ThemeTask INSTANCE = new ThemeTask();

    private ThemeTask() {
    }

    public static ThemeTask getInstance() {
        return INSTANCE;
    }

    public void uploadFile(final File file, final SimpleResultCallback<String> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // The upload's answer is read as a JSON object and only its url field is
                    // passed on; nothing is written to the database.
                    callback.onSuccess(RceHttpClient.upload("files", file).getAsJsonObject().get("url").getAsString());
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    public void getHistoryVersionList(final SimpleResultCallback<HistoryVersionInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole app/versions answer is mapped by Gson onto HistoryVersionInfo
                    // without further checks.
                    callback.onSuccess(RceHttpClient.GSON.fromJson(RceHttpClient.get("app/versions"), HistoryVersionInfo.class));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }
}
