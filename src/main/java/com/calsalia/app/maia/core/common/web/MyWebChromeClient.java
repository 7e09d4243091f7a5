/*
 * Chrome client for a WebView inside a FragmentActivity. It answers geolocation prompts with a
 * dialog and handles page file uploads by offering a camera shot or a gallery pick. An upload
 * request arrives through openFileChooser (single-Uri callback) or onShowFileChooser (Uri-array
 * callback). The callback is kept in a field, an options dialog opens, permissions are requested,
 * and an activity is started with one of the TYPE_ request codes. The host activity must forward
 * onActivityResult here. That method hands the chosen Uri to whichever callback is pending and
 * clears it, and every cancel or denial path hands over null instead.
 */
package com.calsalia.app.maia.core.common.web;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.calsalia.app.maia.base.common.provider.PermissionProvider;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.R;
import com.calsalia.app.maia.core.util.FileUtils;
import com.tbruyelle.rxpermissions2.Permission;

import java.io.File;
import java.util.UUID;

public class MyWebChromeClient extends WebChromeClient {

    /**
     * Appended to the package name to form the FileProvider authority, so the manifest's provider
     * must declare that exact authority for getUriForFile to succeed.
     */
    private static final String PROVIDER_NAME_SUFFIX = ".provider";

    //选择拍照
    public static final int TYPE_CAMERA = 1;
    //选择从相册中选择
    public static final int TYPE_GALLERY = 2;
    //重新加载页面
    public static final int TYPE_RELOAD = 3;

    /**
     * The camera path needs storage-write and camera permission. The album path below needs
     * storage-write only. These counts set totalCount in the permission callbacks.
     */
    private static final String[] REQUEST_PERMISSIONS_CAMERA = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    private static final String[] REQUEST_PERMISSIONS_ALBUM = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private FragmentActivity act;
    private Uri fileUri; // 此处用于保存拍照之后的照片路径
    private WebView webView;
    /**
     * At most one of these two callbacks is answered per request. Each is set to null after use so
     * it is never invoked twice.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadCallbackAboveL;

    public MyWebChromeClient(FragmentActivity act, WebView webView) {
        this.act = act;
        this.webView = webView;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        LogUtils.d(" message: " + message + "|lineNumber: " + lineNumber + "|sourceID: " + sourceID);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(origin);
        builder.setMessage("是否允许该网页获取您的位置信息？");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The third argument, false, means the choice is not retained, so the page is
                // asked again next time. Cancelling the dialog counts as a denial.
                callback.invoke(origin, true, false);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, false, false);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.invoke(origin, false, false);
            }
        });
        builder.show();
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
    }

    /**
     * Takes the single-Uri callback. Both overloads ignore any accept type or capture hint and
     * always offer camera and gallery.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        this.showOptions();
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        this.showOptions();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        mUploadCallbackAboveL = filePathCallback;
        this.showOptions();

        return true;
    }

    /**
     * Request codes match the TYPE_ constants passed to startActivityForResult. Result codes other
     * than OK and CANCELED are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TYPE_CAMERA:
                    // With EXTRA_OUTPUT set, the camera result carries no Uri. The null passed
                    // here is replaced by the saved fileUri inside onActivityCallBack.
                    this.onActivityCallBack(true, null, false);
                    break;
                case TYPE_GALLERY:
                    // With null data, or a null Uri, the pending callback is cancelled.
                    if (data != null) {
                        Uri result = data.getData();

                        if (result != null) {
                            this.onActivityCallBack(false, result, false);
                        } else {
                            Toast.makeText(act, "获取数据为空", Toast.LENGTH_LONG).show();
                            cancelCallback();
                        }
                    } else {
                        cancelCallback();
                    }
                    break;
                case TYPE_RELOAD:
                    if (webView != null) {
                        webView.reload();
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case TYPE_CAMERA:
                    this.onActivityCallBack(true, null, true);
                    break;
                case TYPE_GALLERY:
                    this.onActivityCallBack(false, null, true);
                    break;
            }
        }

    }

    /**
     * Item positions 0 and 1 map to camera and album, in the order of the options array.
     * Cancelling the dialog with back or an outside touch answers the pending callback with null,
     * so the page can ask again.
     */
    private void showOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(R.string.maia_core_maia_webview_options_select);
        builder.setItems(R.array.maia_core_webview_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int option) {
                switch (option) {
                    case 0:
                        toCamera();
                        break;
                    case 1:
                        doAlbum();
                        break;
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelCallback();
            }
        });
        builder.show();
    }

    /**
     * The camera opens only when allowCount equals totalCount, which for the two camera
     * permissions means 2 of 2. A denial of either kind answers the pending callback with null.
     */
    public void toCamera() {
        PermissionProvider.getInstance().reqPermissions(act, new PermissionProvider.ReqPermissionsResult() {
            @Override
            public void granted(Permission permission, int totalCount, int allowCount, int denyCount) {
                if (totalCount == allowCount) {
                    doToCamera();
                }
            }

            @Override
            public void denied(Permission permission, int totalCount, int allowCount, int denyCount) {
                cancelCallback();
            }

            @Override
            public void deniedAlways(Permission permission, int totalCount, int allowCount, int denyCount) {
                cancelCallback();
            }
        }, REQUEST_PERMISSIONS_CAMERA);
    }

    /**
     * Same flow as toCamera, but with the single storage permission, so the launch needs 1 of 1
     * allowed.
     */
    private void doAlbum() {
        PermissionProvider.getInstance().reqPermissions(act, new PermissionProvider.ReqPermissionsResult() {
            @Override
            public void granted(Permission permission, int totalCount, int allowCount, int denyCount) {
                if (totalCount == allowCount) {
                    doToAlbum();
                }
            }

            @Override
            public void denied(Permission permission, int totalCount, int allowCount, int denyCount) {
                cancelCallback();
            }

            @Override
            public void deniedAlways(Permission permission, int totalCount, int allowCount, int denyCount) {
                cancelCallback();
            }
        }, REQUEST_PERMISSIONS_ALBUM);
    }

    private void doToAlbum() {
        // ACTION_PICK on external images returns the picked content Uri in the result's getData().
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        act.startActivityForResult(photoPickerIntent, TYPE_GALLERY);
    }

    private void doToCamera() {
        //调用摄像头
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The Uri is saved before launch because the camera result does not return it.
        // onActivityCallBack reads it back when the result arrives.
        fileUri = getOutputMediaFileUri(this.act);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        act.startActivityForResult(intent, TYPE_CAMERA);
    }

    /**
     * A cancel answers with null. Otherwise the Uri-array callback is preferred: the Uri is
     * wrapped in a one-element array. The single-Uri callback is used next, and a toast is shown
     * when neither is pending.
     */
    private void onActivityCallBack(boolean fromCamera, Uri data, boolean isCancel) {
        if (isCancel) {
            cancelCallback();
            return;
        }

        //选择图片回调
        if (fromCamera) {
            //相机恢复结果回调
            data = this.fileUri;
        }
        if (mUploadCallbackAboveL != null) {
            Uri[] uris = {data};
            mUploadCallbackAboveL.onReceiveValue(uris);
            mUploadCallbackAboveL = null;
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(data);
            mUploadMessage = null;
        } else {
            Toast.makeText(act, "无法获取数据", Toast.LENGTH_LONG).show();
        }
    }

    private static Uri getOutputMediaFileUri(Context context) {
        String parentPath = FileUtils.getOpenImgPath(context);
        String uuid = UUID.randomUUID().toString();
        String filePath = FileUtils.getDownloadFileName(uuid, "jpg");
        File mediaFile = new File(parentPath, filePath);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, AppUtils.getPackageName(context) + PROVIDER_NAME_SUFFIX, mediaFile);
        } else {
            return Uri.fromFile(mediaFile);
        }
    }

    /**
     * Delivers null to whichever callback is pending, which releases the WebView's chooser
     * request. If both are set, only the array callback is answered.
     */
    private void cancelCallback() {
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }
}
