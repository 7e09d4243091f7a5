/*
 * Handles WebView download requests by first asking for storage read and write permission, then
 * starting a background task that fetches the URL with the WebView's cookies for that address. On
 * success it shows the saved path and tries to open the file, while a failure or denied permission
 * shows a toast. The activity and context are held only weakly, so once either is collected the
 * steps that need it are skipped without an error.
 */
package com.calsalia.app.maia.webkit.download;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.BridgeUtil;
import com.calsalia.app.maia.webkit.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * WebView下载监听器
 * 调用方式{@code webView.setDownloadListener(new BrowserDownloadListener(mActivity));}
 *
 */
public class BrowserDownloadListener implements android.webkit.DownloadListener {

    /**
     * 下载所需的存储读写权限
     */
    private final String[] needPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final String TAG = "BrowserDownloadListener";
    /**
     * Needed only to build RxPermissions; if it has been cleared, onDownloadStart does nothing.
     */
    private WeakReference<FragmentActivity> activityWeakReference;
    /**
     * Used for cookies, the download task, toasts and opening the file, and every use checks it
     * for null first.
     */
    private WeakReference<Context> contextWeakReference;

    public BrowserDownloadListener(Fragment fragment) {
        if (fragment == null) {
            throw new NullPointerException("params is null.");
        }

        // getActivity() and getContext() can be null when the fragment is not attached, which
        // later turns onDownloadStart or the context-based steps into no-ops.
        activityWeakReference = new WeakReference<>(fragment.getActivity());
        contextWeakReference = new WeakReference<>(fragment.getContext());
    }

    public BrowserDownloadListener(FragmentActivity activity) {
        if (activity == null) {
            throw new NullPointerException("params is null.");
        }

        activityWeakReference = new WeakReference<>(activity);
        contextWeakReference = new WeakReference<>(activity.getApplicationContext());
    }

    @Override
    public void onDownloadStart(final String url,
                                String userAgent,
                                String contentDisposition,
                                String mimeType,
                                long contentLength) {
        if (activityWeakReference == null || activityWeakReference.get() == null) {
            return;
        }
        // One request covers both storage permissions and emits a single Boolean that is true only
        // when all of them are granted.
        RxPermissions rxPermissions = new RxPermissions(activityWeakReference.get());
        rxPermissions
                .request(needPermissions)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            // The file name comes from the URL alone; the contentDisposition and
                            // mimeType passed in by the WebView are not used.
                            final String filename = BridgeUtil.getFileNameFromUrl(url);
                            try {
                                if (contextWeakReference != null && contextWeakReference.get() != null) {
                                    // Cookies are read here, before the task starts, so the
                                    // background request carries the same cookies the WebView
                                    // holds for this URL.
                                    BrowserDownloaderTask downloadFileTask = new BrowserDownloaderTask(
                                            contextWeakReference.get(),
                                            getSessionID(url),
                                            new DownloadListener());
                                    downloadFileTask.execute(url, filename);
                                }
                            } catch (Exception e) {
                                // Errors while creating or starting the task are only logged, and
                                // the user sees no toast.
                                LogUtils.e(e);
                            }
                        } else {
                            showToast("开启权限后才能进行下载操作");
                        }
                    }
                });

    }

    /**
     * Returns the cookie header string the WebView holds for url after a cookie sync, or "" when
     * url is empty or the context is gone.
     */
    private String getSessionID(String url) {
        String sessionID = "";
        if (TextUtils.isEmpty(url) || contextWeakReference == null || contextWeakReference.get() == null) {
            return sessionID;
        }
        CookieSyncManager.createInstance(contextWeakReference.get()).sync();
        CookieManager cookieManager = CookieManager.getInstance();
        sessionID = cookieManager.getCookie(url);
        return sessionID;
    }

    /**
     * Receives the task's result from onPostExecute on the main thread: success shows the absolute
     * path and opens the file, and failure shows the given message.
     */
    private class DownloadListener implements BrowserDownloaderTask.BrowserDownloadListener {

        @Override
        public void success(File file) {
            if (file == null) {
                showToast("文件下载失败");
                return;
            }
            showToast("附件下载完成,保存的路径是:" + file.getAbsolutePath());
            if (contextWeakReference != null && contextWeakReference.get() != null) {
                new OpenFileUtils(contextWeakReference.get()).openFile(file);
            }
        }

        @Override
        public void failure(String msg) {
            showToast(msg);
        }

    }

    /**
     * Toasts are dropped silently once the context has been collected.
     */
    private void showToast(String msg) {
        if (contextWeakReference == null || contextWeakReference.get() == null) {
            return;
        }
        ToastUtil.show(contextWeakReference.get(), msg);
    }
}
