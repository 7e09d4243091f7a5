/*
 * Passes the X5 web view's progress and title to an optional IX5PageProgress, and serves the
 * page's file input by starting a system content picker from the activity. The page's
 * ValueCallback is kept in filePathCallback from onShowFileChooser until onResult, which the
 * activity must call with its result; onResult answers once and then clears it.
 */
package com.calsalia.app.maia.webkit.x5bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.calsalia.app.maia.webkit.IX5PageProgress;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * The X5 page's chrome: hands progress and title to the page screen, and answers the page's file
 * input with the file the user picks.
 */
public class X5BridgeWebChromeClient extends WebChromeClient {

    /** 选择文件的请求码 */
    public static final int CODE_H5_FILE_CHOOSE = 104;

    private final Activity activity;
    private final IX5PageProgress progress;
    /**
     * Set only while a pick is pending; null means no page is waiting for a file.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public X5BridgeWebChromeClient(Activity activity, IX5PageProgress progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (progress != null) {
            progress.onPageProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (progress != null) {
            progress.onReceivedTitle(view, title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        filePathCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // Any MIME type is accepted, and CATEGORY_OPENABLE limits the picker to content that can
        // be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, CODE_H5_FILE_CHOOSE);
        // Returning true tells the web view the chooser is handled here and that the callback will
        // be answered.
        return true;
    }

    /** Call from the screen's onActivityResult; a cancelled pick answers the page with null. */
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (filePathCallback == null) {
            return;
        }
        Uri[] uris = null;
        // At most one Uri is returned. A cancel, missing data or any other request code answers
        // null and still clears the callback, so call this only for CODE_H5_FILE_CHOOSE.
        if (resultCode == Activity.RESULT_OK && requestCode == CODE_H5_FILE_CHOOSE && data != null && data.getData() != null) {
            uris = new Uri[]{data.getData()};
        }
        filePathCallback.onReceiveValue(uris);
        // Cleared so that a later result cannot answer the page a second time.
        filePathCallback = null;
    }
}
