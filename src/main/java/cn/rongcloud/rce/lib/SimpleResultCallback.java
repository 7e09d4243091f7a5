package cn.rongcloud.rce.lib;

/**
 * A task's answer, given on the task's thread through onSuccess/onFail and handed on to the UI
 * thread through onSuccessOnUiThread/onFailOnUiThread.
 */
public abstract class SimpleResultCallback<T> implements Callback<T> {

    @Override
    public void onSuccess(final T result) {
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                onSuccessOnUiThread(result);
            }
        });
    }

    @Override
    public void onFail(final RceErrorCode errorCode) {
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                onFailOnUiThread(errorCode);
            }
        });
    }

    public abstract void onSuccessOnUiThread(T result);

    public void onFailOnUiThread(RceErrorCode errorCode) {
    }
}
