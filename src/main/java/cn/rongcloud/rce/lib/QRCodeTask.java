package cn.rongcloud.rce.lib;

import com.google.gson.JsonObject;

import cn.rongcloud.rce.lib.net.RceHttpClient;

/**
 * Logging in another device by a scanned QR code: the code carries a token the server issued to
 * that device; the user confirms it or sends it back unused.
 */
public class QRCodeTask extends ITask {
    private static final QRCodeTask INSTANCE = new QRCodeTask();

    private QRCodeTask() {
    }

    public static QRCodeTask getInstance() {
        return INSTANCE;
    }

    public void confirmLogin(String token, BooleanResultCallback callback) {
        call("qrcode/confirm", token, callback);
    }

    /** Tells the server the code was not used; the callback may be null. */
    public void resetToken(String token, BooleanResultCallback callback) {
        call("qrcode/reset", token, callback);
    }

    private void call(final String path, final String token, final BooleanResultCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("token", token);
                try {
                    RceHttpClient.post(path, body);
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                } catch (RceHttpClient.RceException e) {
                    if (callback != null) {
                        callback.onFail(e.getErrorCode());
                    }
                }
            }
        });
    }
}
