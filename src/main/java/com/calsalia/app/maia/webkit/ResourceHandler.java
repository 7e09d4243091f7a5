/*
 * Serves the web page's photo bridge calls: it opens the camera, a photo picker, an audio picker
 * or a video picker, then reports the chosen files to a JavaScript callback. handler stores the
 * incoming Message and asks for runtime permissions. Once they are granted, getResource picks a
 * request code from the message path and its edit and max query values, and starts the matching
 * screen through BridgeUtil. The host must pass its activity result to one of the
 * onResultIntercept overloads, which maps the request code back, builds a javascript: URL with
 * getLoadUrl and loads it, or calls the callback with an error code. The fields message, imageUri
 * and imageUriCrop carry state between these steps, so a new handler call made before a result
 * arrives replaces the callback that result will use.
 */
package com.calsalia.app.maia.webkit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.base.util.LogUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * 回调参数 photo: 资源文件的本地路径 photos: 资源文件的数组 status: 状态 message: 提示文字
 */

public class ResourceHandler implements IBridgehandler {

    /**
     * Public handler name; the message path, compared with the constants below, decides which
     * action runs.
     */
    public static final String HANDLER_NAME = "photo";

    /**
     * Message paths that requestPermission and getResource switch on. Any other path asks for all
     * three permissions and then launches nothing, so the page gets no callback.
     */
    private static final String ALBUM = "/album";
    private static final String CAMERA = "/camera";
    private static final String MULTI_PHOTO = "/multiPhoto";
    private static final String VIDEO = "/video";
    private static final String AUDIO = "/audio";
    /**
     * Query keys: max sets the multi-select limit for /album, and edit equal to "1" sends camera
     * or album results through the 1:1 crop step.
     */
    private static final String MAX = "max";
    private static final String EDIT = "edit";

    /**
     * Codes passed to the JS callback: a camera or media path failure, an empty selection, and any
     * result other than RESULT_OK.
     */
    private static final int ERROR_CODE_CAMERA_FAIL = 1000;
    private static final int ERROR_CODE_SELECT_FAIL = 1001;
    private static final int ERROR_CODE_USER_CANCEL = 1002;


    /**
     * Chooses which weak reference is read; the other one stays null for the life of the object.
     */
    private boolean isActivity;
    /**
     * Held weakly so the handler does not keep a finished screen alive; a cleared reference makes
     * requestPermission return without doing anything.
     */
    private WeakReference<FragmentActivity> activityWeakReference;
    private WeakReference<Fragment> fragmentWeakReference;
    /**
     * Read once at construction and used later for path lookups, toasts and the media scanner.
     */
    private Context context;

    /**
     * Source file Uri. It is set when the camera starts, or when a picker result arrives, and is
     * read by the later crop or result step.
     */
    private Uri imageUri;
    /**
     * Output Uri returned when a crop is started, read when a CROP_PHOTO or CROP_SELECT_PHOTO
     * result arrives.
     */
    private Uri imageUriCrop;
    /**
     * Base for the request codes below, giving 132 (take photo) up to 140 (crop after select);
     * onResultIntercept hands any other code to EventBus.
     */
    private static final int REQUEST_CODE = 131;

    private static final int TAKE_PHOTO_REQUEST_CODE = REQUEST_CODE + 1;
    private static final int SELECT_PHOTO_REQUEST_CODE = REQUEST_CODE + 2;
    private static final int SELECT_AUDIO_REQUEST_CODE = REQUEST_CODE + 3;
    private static final int SELECT_VIDEO_REQUEST_CODE = REQUEST_CODE + 4;
    private static final int TAKE_CROP_PHOTO_REQUEST_CODE = REQUEST_CODE + 5;
    private static final int SELECT_CROP_PHOTO_REQUEST_CODE = REQUEST_CODE + 6;
    private static final int CROP_PHOTO_REQUEST_CODE = REQUEST_CODE + 7;
    private static final int THIRD_LIB_PHOTO_REQUEST_CODE = REQUEST_CODE + 8;//多张选择
    private static final int CROP_SELECT_PHOTO_REQUEST_CODE = REQUEST_CODE + 9;


    /**
     * The latest bridge message. Its path picks the action, and its callback query value names the
     * JS function for every later result and error.
     */
    private Message message;

    /**
     * Binds the handler to an activity; screens are then started from that activity, and its
     * results must be passed here.
     */
    public ResourceHandler(FragmentActivity activity) {
        activityWeakReference = new WeakReference<>(activity);
        isActivity = true;
        this.context = activity;
    }

    /**
     * Binds the handler to a fragment. getContext() is read now, so it is null if the fragment is
     * not yet attached.
     */
    public ResourceHandler(Fragment fragment) {
        fragmentWeakReference = new WeakReference<>(fragment);
        isActivity = false;
        this.context = fragment.getContext();
    }

    /**
     * The message must be stored before requestPermission runs, because both the launch and the
     * later result read it.
     */
    @Override
    public void handler(Message message) {
        this.message = message;
        requestPermission();
    }


    /**
     * Result path for the platform WebView. Any resultCode other than RESULT_OK reports
     * ERROR_CODE_USER_CANCEL (1002) without looking at the request code.
     */
    public void onResultIntercept(WebView webView, int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String url = null;
            List<Uri> uris;
            switch (requestCode) {
                // The camera result carries no Uri of its own, so the location saved in imageUri
                // by getResource is used. An empty URL, which getLoadUrl returns when there is no
                // callback name, is reported as a camera failure.
                case TAKE_PHOTO_REQUEST_CODE:
                    Log.e("tag", imageUri.toString());
                    Log.e("tag", BridgeUtil.getPath(context, imageUri));
                    url = getLoadUrl(BridgeUtil.getPath(context, imageUri));
                    if (!TextUtils.isEmpty(url)) {
                        BridgeUtil.requestJsMethod(webView, url);
                    } else {
                        jsCallBack(webView, ERROR_CODE_CAMERA_FAIL, R.string.maia_webkit_error_message_camera_fail);
                        Toast.makeText(context, R.string.maia_webkit_error_message_camera_fail, Toast.LENGTH_SHORT).show();
                    }

                    break;
                case SELECT_PHOTO_REQUEST_CODE:
                    // Only the first returned Uri is used. A null or empty list reports
                    // ERROR_CODE_SELECT_FAIL with a toast, while an empty URL sends nothing.
                    uris = BridgeUtil.getUriPicPhotos(data);
                    if (uris != null && uris.size() > 0) {
                        imageUri = uris.get(0);
                        url = getLoadUrl(BridgeUtil.getPath(context, imageUri));
                        if (!TextUtils.isEmpty(url)) {
                            BridgeUtil.requestJsMethod(webView, url);
                        }
                    } else {
                        jsCallBack(webView, ERROR_CODE_SELECT_FAIL, R.string.maia_webkit_error_message_select_fail);
                        Toast.makeText(context, R.string.maia_webkit_error_message_select_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Audio and video share one path, and the Uri comes from data.getData(). If data
                // is null, the imageUri from an earlier request is reused. A failure reports the
                // camera error code.
                case SELECT_AUDIO_REQUEST_CODE:
                case SELECT_VIDEO_REQUEST_CODE:
                    if (data != null) {
                        imageUri = data.getData();
                    }
                    Log.e("tag", imageUri.toString());
                    Log.e("tag", BridgeUtil.getPath(context, imageUri));
                    url = getLoadUrl(BridgeUtil.getPath(context, imageUri));
                    if (!TextUtils.isEmpty(url)) {
                        BridgeUtil.requestJsMethod(webView, url);
                    } else {
                        jsCallBack(webView, ERROR_CODE_CAMERA_FAIL, R.string.maia_webkit_error_message_camera_fail);
                        Toast.makeText(context, R.string.maia_webkit_error_message_camera_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The photo is not returned yet: cropPhoto(false) starts the crop, whose result
                // comes back as CROP_PHOTO_REQUEST_CODE.
                case TAKE_CROP_PHOTO_REQUEST_CODE:
                    cropPhoto(false);
                    // The captured file is passed to the media scanner only if its resolved path
                    // exists on disk.
                    String path = BridgeUtil.getPath(context, imageUri);
                    File file = new File(path);
                    if (file.exists()) {
                        new SingleMediaScanner(context, file);
                    }
                    break;
                // The first selected image is cropped, and the crop result comes back as
                // CROP_SELECT_PHOTO_REQUEST_CODE.
                case SELECT_CROP_PHOTO_REQUEST_CODE:
                    uris = BridgeUtil.getUriPicPhotos(data);
                    if (uris != null && uris.size() > 0) {
                        imageUri = uris.get(0);
                        cropPhoto(true);
                    } else {
                        jsCallBack(webView, ERROR_CODE_SELECT_FAIL, R.string.maia_webkit_error_message_select_fail);
                        Toast.makeText(context, R.string.maia_webkit_error_message_select_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // A crop of a selected image is sent in the photos array, while a crop of a camera
                // shot is sent as the single photo field.
                case CROP_SELECT_PHOTO_REQUEST_CODE:
                    List<String> paths = new ArrayList<>();
                    paths.add(BridgeUtil.getPath(context, imageUriCrop));
                    url = getLoadUrl(paths);
                    if (!TextUtils.isEmpty(url)) {
                        BridgeUtil.requestJsMethod(webView, url);
                    }
                    break;
                case CROP_PHOTO_REQUEST_CODE:
                    url = getLoadUrl(BridgeUtil.getPath(context, imageUriCrop));
                    if (!TextUtils.isEmpty(url)) {
                        BridgeUtil.requestJsMethod(webView, url);
                    }
                    break;
                // Each Uri becomes a path in photos. An empty list still yields status 0 with an
                // empty array; only a null list counts as a selection failure.
                case THIRD_LIB_PHOTO_REQUEST_CODE://多张
                    uris = BridgeUtil.getUriPicPhotos(data);
                    if (uris != null) {
                        List<String> photos = new ArrayList<>();
                        for (Uri u : uris) {
                            photos.add(BridgeUtil.getPath(context, u));
                            Log.e("path", "uri = " + u.toString());
                        }
                        url = getLoadUrl(photos);
                        if (!TextUtils.isEmpty(url)) {
                            BridgeUtil.requestJsMethod(webView, url);
                        }
                    } else {
                        jsCallBack(webView, ERROR_CODE_SELECT_FAIL, R.string.maia_webkit_error_message_select_fail);
                        Toast.makeText(context, R.string.maia_webkit_error_message_select_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Other request codes belong to other screens. The result is posted as a sticky
                // EventBus event, so a subscriber that registers later still receives it.
                default:
                    LogUtils.d("EventBus.getDefault().post|" + requestCode);
                    EventBus.getDefault().postSticky(ResultMessage.create(requestCode, data));
                    break;
            }
        } else {
            jsCallBack(webView, ERROR_CODE_USER_CANCEL, R.string.maia_webkit_error_message_user_cancel);
        }
    }

    /**
     * Calls the JS function named by the callback query value with null data, the code and the
     * localized message. It does nothing when no message or query map is stored.
     */
    private void jsCallBack(WebView webView, int code, @StringRes int msgId) {
        if (message != null && message.getQueryMap() != null) {
            BridgeUtil.requestJsMethod(webView, message.getQueryMap().get("callback"), null, code, webView.getContext().getResources().getString(msgId));
        }
    }

    /**
     * Same error report for com.tencent.smtt.sdk.WebView.
     */
    private void jsCallBack(com.tencent.smtt.sdk.WebView webView, int code, @StringRes int msgId) {
        if (message != null && message.getQueryMap() != null) {
            BridgeUtil.requestJsMethod(webView, message.getQueryMap().get("callback"), null, code, webView.getContext().getResources().getString(msgId));
        }
    }


    /**
     * Result path for com.tencent.smtt.sdk.WebView; its request-code handling matches the platform
     * overload except for the default case.
     */
    public void onResultIntercept(com.tencent.smtt.sdk.WebView webView, int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String url = null;
            List<Uri> uris;
            switch (requestCode) {
                // As in the platform overload, the Uri saved when the camera started is read here.
                case TAKE_PHOTO_REQUEST_CODE:
                    Log.e("tag", imageUri.toString());
                    Log.e("tag", BridgeUtil.getPath(context, imageUri));
                    url = getLoadUrl(BridgeUtil.getPath(context, imageUri));
                    if (!TextUtils.isEmpty(url)) {
                        BridgeUtil.requestJsMethod(webView, url);
                    } else {
                        jsCallBack(webView, ERROR_CODE_CAMERA_FAIL, R.string.maia_webkit_error_message_camera_fail);
                        Toast.makeText(context, R.string.maia_webkit_error_message_camera_fail, Toast.LENGTH_SHORT).show();
                    }

                    break;
                case SELECT_PHOTO_REQUEST_CODE:
                    uris = BridgeUtil.getUriPicPhotos(data);
                    if (uris != null && uris.size() > 0) {
                        imageUri = uris.get(0);
                        url = getLoadUrl(BridgeUtil.getPath(context, imageUri));
                        if (!TextUtils.isEmpty(url)) {
                            BridgeUtil.requestJsMethod(webView, url);
                        }
                    } else {
                        jsCallBack(webView, ERROR_CODE_SELECT_FAIL, R.string.maia_webkit_error_message_select_fail);
                        Toast.makeText(context, R.string.maia_webkit_error_message_select_fail, Toast.LENGTH_SHORT).show();
                    }

                    break;
                case SELECT_AUDIO_REQUEST_CODE:
                case SELECT_VIDEO_REQUEST_CODE:
                    if (data != null) {
                        imageUri = data.getData();
                    }
                    Log.e("tag", imageUri.toString());
                    Log.e("tag", BridgeUtil.getPath(context, imageUri));
                    url = getLoadUrl(BridgeUtil.getPath(context, imageUri));
                    if (!TextUtils.isEmpty(url)) {
                        BridgeUtil.requestJsMethod(webView, url);
                    } else {
                        jsCallBack(webView, ERROR_CODE_CAMERA_FAIL, R.string.maia_webkit_error_message_camera_fail);
                        Toast.makeText(context, R.string.maia_webkit_error_message_camera_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case TAKE_CROP_PHOTO_REQUEST_CODE:
                    cropPhoto(false);
                    String path = BridgeUtil.getPath(context, imageUri);
                    File file = new File(path);
                    if (file.exists()) {
                        new SingleMediaScanner(context, file);
                    }
                    break;
                case SELECT_CROP_PHOTO_REQUEST_CODE:
                    uris = BridgeUtil.getUriPicPhotos(data);
                    if (uris != null && uris.size() > 0) {
                        imageUri = uris.get(0);
                        cropPhoto(true);
                    } else {
                        jsCallBack(webView, ERROR_CODE_SELECT_FAIL, R.string.maia_webkit_error_message_select_fail);
                        Toast.makeText(context, R.string.maia_webkit_error_message_select_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CROP_SELECT_PHOTO_REQUEST_CODE:
                    List<String> paths = new ArrayList<>();
                    paths.add(BridgeUtil.getPath(context, imageUriCrop));
                    url = getLoadUrl(paths);
                    if (!TextUtils.isEmpty(url)) {
                        BridgeUtil.requestJsMethod(webView, url);
                    }
                    break;
                case CROP_PHOTO_REQUEST_CODE:
                    url = getLoadUrl(BridgeUtil.getPath(context, imageUriCrop));
                    if (!TextUtils.isEmpty(url)) {
                        BridgeUtil.requestJsMethod(webView, url);
                    }
                    break;
                case THIRD_LIB_PHOTO_REQUEST_CODE://多张
                    uris = BridgeUtil.getUriPicPhotos(data);
                    if (uris != null) {
                        List<String> photos = new ArrayList<>();
                        for (Uri u : uris) {
                            photos.add(BridgeUtil.getPath(context, u));
                            Log.e("path", "uri = " + u.toString());
                        }
                        url = getLoadUrl(photos);
                        if (!TextUtils.isEmpty(url)) {
                            BridgeUtil.requestJsMethod(webView, url);
                        }
                    } else {
                        jsCallBack(webView, ERROR_CODE_SELECT_FAIL, R.string.maia_webkit_error_message_select_fail);
                        Toast.makeText(context, R.string.maia_webkit_error_message_select_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Here other request codes are posted as a normal event, so only subscribers
                // registered at that moment receive it.
                default:
                    LogUtils.d("EventBus.getDefault().post|" + requestCode);
                    EventBus.getDefault().post(ResultMessage.create(requestCode, data));
                    break;
            }
        } else {
            jsCallBack(webView, ERROR_CODE_USER_CANCEL, R.string.maia_webkit_error_message_user_cancel);
        }
    }

    /**
     * Starts a 1:1 crop of imageUri with a 500x500 output and keeps the returned output Uri in
     * imageUriCrop. The flag picks which request code the crop result comes back with. If the
     * owner is gone, no crop starts and imageUriCrop keeps its old value.
     */
    private void cropPhoto(boolean isFromSelect) {
        if (isActivity) {
            if (activityWeakReference.get() != null) {
                imageUriCrop = BridgeUtil.cropImageUri(activityWeakReference.get(), imageUri, 1, 1, 500, 500, isFromSelect ? CROP_SELECT_PHOTO_REQUEST_CODE : CROP_PHOTO_REQUEST_CODE);
            }
        } else {
            if (fragmentWeakReference.get() != null) {
                imageUriCrop = BridgeUtil.cropImageUri(fragmentWeakReference.get(), imageUri, 1, 1, 500, 500, isFromSelect ? CROP_SELECT_PHOTO_REQUEST_CODE : CROP_PHOTO_REQUEST_CODE);
            }
        }
    }

    /**
     * A null path here gives the status 1 failure payload.
     */
    private String getLoadUrl(String path) {
        return getLoadUrl(path, null);
    }

    private String getLoadUrl(List<String> paths) {
        return getLoadUrl(null, paths);
    }

    /**
     * Builds the JSON payload and wraps it in a javascript: URL. Example: callback "onPhoto" and
     * path "/a.jpg" give {photo: encoded path, status "0", message} and return
     * javascript:onPhoto('<escaped json>'). Both arguments null give status "1". An empty but
     * non-null path leaves out photo and still reports status 0.
     */
    private String getLoadUrl(String path, List<String> paths) {
        Map map = new HashMap();

        if (path == null && paths == null) {
            map.put("status", "1");
            map.put("message", "获取资源文件异常");
        } else {

            if (!TextUtils.isEmpty(path)) {
                Log.e("tag", path);
                map.put("photo", BridgeUtil.encodePhotoPath(path));
            }
            if (paths != null) {
                List<String> urls = new ArrayList<>();
                for (String p : paths) {
                    urls.add(BridgeUtil.encodePhotoPath(p));
                }
                map.put("photos", urls);
            }

            map.put("status", "0");
            map.put("message", "获取资源文件成功");
        }
        // The JSON is escaped with BridgeWebView.escapeJsString and passed to the callback as one
        // quoted string argument.
        String json = JSON.toJSONString(map);

        String callback = "";
        if (message != null && message.getQueryMap() != null)
            callback = message.getQueryMap().get("callback");

        // Without a callback name an empty string is returned. Callers treat that either as
        // nothing to send or as a failure.
        if (!TextUtils.isEmpty(callback)) {
            return "javascript:" + callback + "('" + BridgeWebView.escapeJsString(json) + "')";
        } else {
            return "";
        }
    }

    /**
     * On Android 6.0 (API 23) and above, runtime permissions are requested first. On older
     * versions they are granted at install time, so the screen is launched directly.
     */
    private void requestPermission() {
        // Stops with no JS callback when the owner has been garbage collected.
        if (isParentOwer()) {
            return;
        }

        FragmentActivity activity = null;
        Fragment fragment = null;

        if (isActivity) {
            activity = activityWeakReference.get();
        } else {
            fragment = fragmentWeakReference.get();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions permissions;
            if (isActivity) {
                permissions = new RxPermissions(activity);
            } else {
                permissions = new RxPermissions(fragment);
            }

            // Default set for unknown paths; each known path narrows it. For example, /camera asks
            // only for CAMERA and /album only for WRITE_EXTERNAL_STORAGE.
            String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            switch (message.getPath()) {
                case CAMERA:
                    perms = new String[]{Manifest.permission.CAMERA};
                    break;
                case ALBUM:
                    perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    break;
                case VIDEO:
                case AUDIO:
                    perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    break;
                case MULTI_PHOTO:
                    perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    break;
                default:
                    break;
            }

            // Copied into effectively final locals so the anonymous Consumer can use them.
            FragmentActivity finalActivity = activity;
            Fragment finalFragment = fragment;
            // RxPermissions emits true only when every requested permission is granted. Otherwise
            // a toast asks the user to enable permissions, and the JS callback is not called.
            permissions.request(perms).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        if (isActivity) {
                            getResource(finalActivity);
                        } else {
                            getResource(finalFragment);
                        }

                    } else {
                        Toast.makeText((isActivity ? finalActivity : finalFragment.getContext()), "请开启权限", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } else {
            if (isActivity) {
                getResource(activity);
            } else {
                getResource(fragment);
            }
        }
    }

    /**
     * True when the reference for the configured owner type has been cleared.
     */
    private boolean isParentOwer() {
        return isActivity && activityWeakReference.get() == null || !isActivity && fragmentWeakReference.get() == null;
    }

    /**
     * Starts the screen for message.getPath() from an activity, using the request code that
     * onResultIntercept later switches on.
     */
    private void getResource(@NonNull Activity activity) {
        switch (message.getPath()) {
            // The file Uri from takePhoto is kept in imageUri because the result step reads it,
            // and edit "1" selects the crop flow. An IOException is only logged, so no result or
            // callback follows.
            case CAMERA:
                try {
                    if (message != null && message.getQueryMap() != null) {
                        String editString = message.getQueryMap().get(EDIT);
                        if (!TextUtils.isEmpty(editString)) {
                            if ("1".equals(editString)) {
                                imageUri = BridgeUtil.takePhoto(activity, TAKE_CROP_PHOTO_REQUEST_CODE);
                            } else {
                                imageUri = BridgeUtil.takePhoto(activity, TAKE_PHOTO_REQUEST_CODE);
                            }
                        } else {
                            imageUri = BridgeUtil.takePhoto(activity, TAKE_PHOTO_REQUEST_CODE);
                        }
                    } else {
                        imageUri = BridgeUtil.takePhoto(activity, TAKE_PHOTO_REQUEST_CODE);
                    }
                } catch (IOException e) {
                    Logger.e(e);

                }
                break;
            case ALBUM:
                // A non-empty max takes precedence over edit and opens the multi picker. The limit
                // is set only when max is above zero, so "0" keeps the current limit. A
                // non-numeric max makes Integer.valueOf throw NumberFormatException.
                if (message != null && message.getQueryMap() != null) {
                    String maxString = message.getQueryMap().get(MAX);
                    String editString = message.getQueryMap().get(EDIT);
                    if (!TextUtils.isEmpty(maxString)) {
                        int max = Integer.valueOf(maxString);
                        if (max > 0) {
                            BridgeUtil.setMaxPicNum(max);//设置最大可选图片数目
                        }
                        BridgeUtil.picPhotos(activity, THIRD_LIB_PHOTO_REQUEST_CODE);
                    } else if (!TextUtils.isEmpty(editString)) {
                        BridgeUtil.resetMaxPicNum();//重置最大可选图片数目
                        if ("1".equals(editString)) {
                            BridgeUtil.picPhoto(activity, SELECT_CROP_PHOTO_REQUEST_CODE);
                        } else {
                            BridgeUtil.picPhoto(activity, SELECT_PHOTO_REQUEST_CODE);
                        }
                    } else {
                        BridgeUtil.picPhoto(activity, SELECT_PHOTO_REQUEST_CODE);
                    }
                } else {
                    BridgeUtil.picPhoto(activity, SELECT_PHOTO_REQUEST_CODE);
                }
                break;
            case AUDIO:
                BridgeUtil.picAudio(activity, SELECT_AUDIO_REQUEST_CODE);
                break;
            case VIDEO:
                BridgeUtil.picVideo(activity, SELECT_VIDEO_REQUEST_CODE);
                break;
            // Opens the multi picker without changing the limit.
            case MULTI_PHOTO:
                BridgeUtil.picPhotos(activity, THIRD_LIB_PHOTO_REQUEST_CODE);
                break;
            // Unknown paths launch nothing, so no result or callback follows.
            default:
                break;
        }
    }

    /**
     * Starts the same screens from a fragment, with the same request codes. In the album branch,
     * edit without max does not call resetMaxPicNum here.
     */
    private void getResource(@NonNull Fragment fragment) {
        switch (message.getPath()) {
            // imageUri is stored for the result step exactly as in the activity version, and an
            // IOException is only logged.
            case CAMERA:
                try {
                    if (message != null && message.getQueryMap() != null) {
                        String editString = message.getQueryMap().get(EDIT);
                        if (!TextUtils.isEmpty(editString)) {
                            if ("1".equals(editString)) {
                                imageUri = BridgeUtil.takePhoto(fragment, TAKE_CROP_PHOTO_REQUEST_CODE);
                            } else {
                                imageUri = BridgeUtil.takePhoto(fragment, TAKE_PHOTO_REQUEST_CODE);
                            }
                        } else {
                            imageUri = BridgeUtil.takePhoto(fragment, TAKE_PHOTO_REQUEST_CODE);
                        }
                    } else {
                        imageUri = BridgeUtil.takePhoto(fragment, TAKE_PHOTO_REQUEST_CODE);
                    }
                } catch (IOException e) {
                    Logger.e(e);
                }
                break;
            case ALBUM:
                if (message != null && message.getQueryMap() != null) {
                    String maxString = message.getQueryMap().get(MAX);
                    String editString = message.getQueryMap().get(EDIT);
                    // Any non-empty max wins over edit; only a value above zero changes the limit.
                    if (!TextUtils.isEmpty(maxString)) {
                        int max = Integer.valueOf(maxString);
                        if (max > 0) {
                            BridgeUtil.setMaxPicNum(max);//设置最大可选图片数目
                        }
                        BridgeUtil.picPhotos(fragment, THIRD_LIB_PHOTO_REQUEST_CODE);
                    } else if (!TextUtils.isEmpty(editString)) {
                        if ("1".equals(editString)) {
                            BridgeUtil.picPhoto(fragment, SELECT_CROP_PHOTO_REQUEST_CODE);
                        } else {
                            BridgeUtil.picPhoto(fragment, SELECT_PHOTO_REQUEST_CODE);
                        }
                    } else {
                        BridgeUtil.picPhoto(fragment, SELECT_PHOTO_REQUEST_CODE);
                    }
                } else {
                    BridgeUtil.picPhoto(fragment, SELECT_PHOTO_REQUEST_CODE);
                }
                break;
            case AUDIO:
                BridgeUtil.picAudio(fragment, SELECT_AUDIO_REQUEST_CODE);
                break;
            case VIDEO:
                BridgeUtil.picVideo(fragment, SELECT_VIDEO_REQUEST_CODE);
                break;
            case MULTI_PHOTO:
                BridgeUtil.picPhotos(fragment, THIRD_LIB_PHOTO_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

}
