package cn.rongcloud.rce.lib;

/**
 * A yes/no answer: true reaches onTrueOnUiThread; false and failures reach onFalseOnUiThread, false
 * with no error code (null).
 */
public abstract class BooleanResultCallback extends SimpleResultCallback<Boolean> {

    @Override
    public void onSuccessOnUiThread(Boolean result) {
        if (result != null && result) {
            onTrueOnUiThread();
        } else {
            onFalseOnUiThread(null);
        }
    }

    @Override
    public void onFailOnUiThread(RceErrorCode errorCode) {
        onFalseOnUiThread(errorCode);
    }

    public abstract void onTrueOnUiThread();

    public void onFalseOnUiThread(RceErrorCode errorCode) {
    }
}
