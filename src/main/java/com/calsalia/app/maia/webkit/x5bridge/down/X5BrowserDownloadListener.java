/*
 * Starts a file download when the X5 web view reports one. It first asks for external storage read
 * and write permission. Once granted, it builds a X5BrowserDownloaderTask from the URL, a file
 * name taken from the URL, and the page cookies for that URL. The task reports back through the
 * inner X5DownloadListener: on success it toasts the saved path and hands the file to
 * OpenFileUtils to open, and on failure it toasts the message. The activity and the context are
 * held only weakly, and each step that needs one checks it first and is skipped once it has been
 * cleared.
 */
package com.calsalia.app.maia.webkit.x5bridge.down;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.BridgeUtil;
import com.calsalia.app.maia.webkit.ToastUtil;
import com.calsalia.app.maia.webkit.download.OpenFileUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;

public class X5BrowserDownloadListener implements DownloadListener {
    // 权限
    private static final String[] needPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private WeakReference<FragmentActivity> activityWeakReference;
    private WeakReference<Context> contextWeakReference;

    /**
     * Fragment's getActivity and getContext are null while the fragment is detached; in that case
     * later downloads do nothing rather than fail.
     */
    public X5BrowserDownloadListener(Fragment fragment) {
        if (fragment == null) {
            throw new NullPointerException("params is null.");
        } else {
            this.activityWeakReference = new WeakReference<>(fragment.getActivity());
            this.contextWeakReference = new WeakReference<>(fragment.getContext());
        }
    }

    public X5BrowserDownloadListener(FragmentActivity activity) {
        if (activity == null) {
            throw new NullPointerException("params is null.");
        } else {
            this.activityWeakReference = new WeakReference<>(activity);
            // The application context, not the activity, is kept for toasts, file opening and the
            // task.
            this.contextWeakReference = new WeakReference<>(activity.getApplicationContext());
        }
    }


    /**
     * @param url                文件的下载地址
     * @param userAgent          用户代理
     * @param contentDisposition ContentDisposition;
     * @param mimetype           资源的媒体类型
     * @param contentLength      文件长度
     */
    @Override
    public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, final long contentLength) {
        // Nothing happens if the activity has been cleared, because RxPermissions needs it to show
        // the permission request.
        if (activityWeakReference != null && activityWeakReference.get() != null) {
            RxPermissions rxPermissions = new RxPermissions(activityWeakReference.get());
            rxPermissions.request(needPermissions).subscribe(
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // request emits a single true only when both permissions are granted;
                            // denying either one shows the toast instead.
                            if (aBoolean) {
                                String fileName = BridgeUtil.getFileNameFromUrl(url);
                                try {
                                    if (contextWeakReference != null && contextWeakReference.get() != null) {
                                        // A new task is made for each download because an
                                        // AsyncTask can run only once. The order of url and
                                        // fileName must match what doInBackground reads as
                                        // strings[0] and strings[1].
                                        X5BrowserDownloaderTask task = new X5BrowserDownloaderTask(contextWeakReference.get(), getSessionID(url), new X5DownloadListener());
                                        task.execute(url, fileName);
                                    }
                                } catch (Exception e) {
                                    LogUtils.e(e);
                                }
                            } else {
                                //没有授予权限
                                showToast("开启权限后才能进行下载操作");
                            }
                        }
                    }
            );
        }
    }

    /**
     * Syncs the X5 cookie store and returns the whole cookie string it holds for the url, which
     * the task sends as its Cookie header. An empty url or a cleared context gives an empty
     * string.
     */
    private String getSessionID(String url) {
        String sessionID = "";
        if (!TextUtils.isEmpty(url) && contextWeakReference != null && contextWeakReference.get() != null) {
            CookieSyncManager.createInstance(contextWeakReference.get()).sync();
            CookieManager cookieManager = CookieManager.getInstance();
            String cookieStr = cookieManager.getCookie(url);
            return cookieStr;
        }
        return sessionID;
    }


    private void showToast(String msg) {
        if (contextWeakReference != null && contextWeakReference.get() != null) {
            ToastUtil.show(contextWeakReference.get(), msg);
        }
    }

    /**
     * Receives the task's result on the main thread, since AsyncTask calls onPostExecute there.
     */
    private class X5DownloadListener implements X5BrowserDownloaderTask.BrowserDownloadListener {

        @Override
        public void success(File file) {
            if (file != null) {
                showToast("附件下载完成,保存的路径是:" + file.getAbsolutePath());
                //打开 附件详情
                if (contextWeakReference != null && contextWeakReference.get() != null) {
                    OpenFileUtils openFileUtils = new OpenFileUtils(contextWeakReference.get());
                    openFileUtils.openFile(file);
                }
            } else {
                showToast("文件下载失败");
            }

        }


        @Override
        public void failure(String msg) {
            showToast(msg);
        }
    }

}
