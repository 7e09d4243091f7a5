/*
 * Extends WebChromeClient to pass page progress and titles to an IPageProgress and to serve file
 * inputs on web pages. When a page asks for a file, the pending WebView callback is stored and a
 * bottom dialog offers gallery, camera, any file or cancel. The chosen action asks for a runtime
 * permission where needed and starts Matisse, a capture helper or a content picker for a result.
 * The host activity or fragment must pass its activity results to onResult, which builds the URI
 * array for callBack. callBack is the one place that answers and clears the stored callbacks, and
 * a host that is gone is answered with null.
 */
package com.calsalia.app.maia.webkit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.view.dialog.LongForDialog;
import com.calsalia.app.maia.webkit.view.dialog.holder.ViewHolder;
import com.calsalia.app.maia.webkit.view.dialog.listener.OnClickListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：BridgeWebChromeClient
 */
public class BridgeWebChromeClient extends WebChromeClient {

    /**
     * Only one of these is set, depending on which constructor ran. Readers check the activity
     * reference first and look at the fragment only when no activity reference exists.
     */
    private WeakReference<FragmentActivity> activityWeakReference;
    private WeakReference<Fragment> fragmentWeakReference;

    /**
     * 从相册上传值的请求码
     */
    public static final int CODE_H5_PHOTO_CHOOSE = 101;

    /**
     * 拍摄上传值的请求码
     */
    public static final int CODE_H5_PHOTO_TAKE = 102;

    /**
     * 选择文件的请求码
     */
    public static final int CODE_H5_FILE_CHOOSE = 104;

    /**
     * May be null, in which case progress and title events go only to the superclass.
     */
    private IPageProgress progress;
    /**
     * Pending callback from the older openFileChooser path, which takes a single Uri. callBack
     * answers it once and then sets it back to null.
     */
    private ValueCallback<Uri> valueCallback;
    /**
     * onShowFileChooser的回调接口
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Written by the two-host takePhoto before the capture result arrives. onResult reads it for
     * CODE_H5_PHOTO_TAKE, since that branch takes nothing from the returned Intent.
     */
    private Uri takePhotoUri;
    /**
     * Built on the first chooser request and reused afterwards, so it stays tied to the context
     * that existed at that time.
     */
    private LongForDialog dialog;

    public BridgeWebChromeClient(FragmentActivity activity, IPageProgress progress) {
        this.progress = progress;
        this.activityWeakReference = new WeakReference<>(activity);
    }

    public BridgeWebChromeClient(Fragment fragment, IPageProgress progress) {
        this.progress = progress;
        this.fragmentWeakReference = new WeakReference<>(fragment);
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
        LogUtils.d("onReceivedTitle|" + title);
        super.onReceivedTitle(view, title);

        if (progress != null) {
            progress.onReceivedTitle(view, title);
        }
    }


    // file upload callback (hidden method)
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        // The openFileChooser overloads are not overrides; older WebView versions find them by
        // name. Each one stores the callback in the same field and opens the same dialog.
        this.valueCallback = valueCallback;

        showChooseDialog();
    }

    // file upload callback (hidden method)
    public void openFileChooser(ValueCallback valueCallback, String acceptType) {
        // The raw ValueCallback is stored in the Uri-typed field, so callBack hands it a single
        // Uri just as it does for the other overloads.
        this.valueCallback = valueCallback;

        showChooseDialog();
    }

    // file upload callback (hidden method)
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        this.valueCallback = valueCallback;

        showChooseDialog();
    }

    /**
     * 选择拍照和从相册选择
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        // Returning true tells the WebView the app will answer this callback. Each dialog choice
        // ends in callBack, either directly or later through onResult, with null on cancel, denial
        // or a missing host.
        this.filePathCallback = valueCallback;

        // new Handler() binds to the current thread's looper, so the dialog is shown on a later
        // pass of that loop, after this method has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showChooseDialog();
            }
        });

        return true;
    }

    private void showChooseDialog() {
        FragmentActivity activity = null;
        Fragment fragment = null;
        Context context = null;

        if (activityWeakReference != null) {
            activity = activityWeakReference.get();
        } else if (fragmentWeakReference != null) {
            fragment = fragmentWeakReference.get();
        }

        if (activity != null) {
            context = activity;
        } else if (fragment != null) {
            // A fragment that is no longer attached gives a null context here, which falls into
            // the early answer below.
            context = fragment.getContext();
        }

        // Without a context no dialog can be built, so the page is answered with null at once
        // rather than left waiting.
        if (context == null) {
            callBack(null);
            return;
        }

        if (dialog == null) {
            dialog = LongForDialog.newDialog(context)
                    .setCancelable(false)
                    .setExpanded(false)
                    .setGravity(Gravity.BOTTOM)
                    .setOnClickListener(new OnViewClickListener()) // 对view的点击事件对监听
                    .setContentHolder(new ViewHolder(R.layout.maia_webkit_dialog_file_chooser_layout))
                    .setContentBackgroundResource(android.R.color.transparent)
                    .create();
        }

        dialog.show();
    }

    /**
     * Reads the host again on every click, because the weak reference may have been cleared since
     * the dialog opened.
     */
    private class OnViewClickListener implements OnClickListener {

        @Override
        public void onClick(@NonNull LongForDialog dialogInterface, @NonNull View view) {

            FragmentActivity activity = null;
            Fragment fragment = null;
            if (activityWeakReference != null) {
                activity = activityWeakReference.get();
            } else if (fragmentWeakReference != null) {
                fragment = fragmentWeakReference.get();
            }

            if (activity == null && fragment == null) {
                callBack(null);
            } else {
                // 权限请求所用的宿主Activity
                FragmentActivity hostActivity = activity;
                // RxPermissions needs an activity, so a fragment host lends its own. The original
                // activity and fragment are still passed on, so the result is delivered to the
                // host that asked.
                if (fragment != null) {
                    hostActivity = fragment.getActivity();
                }

                int id = view.getId();
                if (id == R.id.selectImage) { // 从相册获取

                    // Runtime permissions start at API 23 (M). Below that, permissions are granted
                    // at install, so the picker starts directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        final FragmentActivity finalActivity = activity;
                        final Fragment finalFragment = fragment;
                        // The grant may be emitted after this method has already dismissed the
                        // dialog below. The picker or the null answer then happens from the
                        // subscriber.
                        new RxPermissions(hostActivity)
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean granted) throws Exception {
                                        if (granted) {
                                            choosePhoto(finalActivity, finalFragment);
                                        } else {
                                            // With a fragment host finalActivity is null, so the
                                            // toast uses the fragment's context instead.
                                            ToastUtil.show(finalActivity != null ? finalActivity : finalFragment.getContext(), "请先开启图片文件访问权限");
                                            callBack(null);
                                        }
                                    }
                                });
                    } else {
                        choosePhoto(activity, fragment);
                    }

                } else if (id == R.id.photograph) { // 拍照

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        final FragmentActivity finalActivity = activity;
                        final Fragment finalFragment = fragment;
                        new RxPermissions(hostActivity)
                                .request(Manifest.permission.CAMERA)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean granted) throws Exception {
                                        if (granted) {
                                            try {
                                                // An IOException from takePhoto is answered with
                                                // null, the same as a denial.
                                                takePhoto(finalActivity, finalFragment);
                                            } catch (IOException e) {
                                                callBack(null);
                                            }
                                        } else {
                                            ToastUtil.show(finalActivity != null ? finalActivity : finalFragment.getContext(), "请先开启拍照和图片文件访问权限");
                                            callBack(null);
                                        }
                                    }
                                });
                    } else {
                        try {
                            takePhoto(activity, fragment);
                        } catch (IOException e) {
                            callBack(null);
                        }
                    }
                } else if (id == R.id.filechooser) { // 上传文件

                    // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for content that can be
                    // opened as a stream. The result returns through onResult under
                    // CODE_H5_FILE_CHOOSE.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*"); // 选择全部文件
                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    // activity is null here only for a fragment host, and that fragment was found
                    // non-null above.
                    if (activity != null) {
                        activity.startActivityForResult(intent, CODE_H5_FILE_CHOOSE);
                    } else {
                        fragment.startActivityForResult(intent, CODE_H5_FILE_CHOOSE);
                    }
                } else if (id == R.id.canceltext) { // 取消上传
                    callBack(null);
                } else {
                    // Any view id not matched above also answers with null, so the pending
                    // callback is not left open.
                    callBack(null);
                }

                // Dismissed after every click while a host exists, including clicks that start a
                // picker whose result comes back later through onResult.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Prefers the activity, matching the order in which the weak references are read.
     */
    private void choosePhoto(FragmentActivity activity, Fragment fragment) {

        if (activity != null) {
            choosePhoto(activity);
        } else if (fragment != null) {
            choosePhoto(fragment);
        } else {
            callBack(null);
        }
    }

    private void takePhoto(FragmentActivity activity, Fragment fragment) throws IOException {

        if (activity != null) {
            // The returned URI is kept in takePhotoUri. onResult reports it under
            // CODE_H5_PHOTO_TAKE.
            takePhotoUri = BridgeUtil.takePhoto(activity, CODE_H5_PHOTO_TAKE);
        } else if (fragment != null) {
            takePhotoUri = BridgeUtil.takePhoto(fragment, CODE_H5_PHOTO_TAKE);
        } else {
            callBack(null);
        }
    }

    /**
     * 选择图片
     *
     * @param activity
     */
    private void choosePhoto(FragmentActivity activity) {
        // Opens Matisse for images only, with numbered selection of up to 9. The chosen URIs come
        // back under CODE_H5_PHOTO_CHOOSE and are read with Matisse.obtainResult in onResult.
        Matisse.from(activity)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .maxSelectable(9)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(new Glide4Engine())
                .forResult(CODE_H5_PHOTO_CHOOSE);
    }

    /**
     * 选择图片
     *
     * @param fragment
     */
    private void choosePhoto(Fragment fragment) {
        Matisse.from(fragment)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .maxSelectable(9)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(new Glide4Engine())
                .forResult(BridgeWebChromeClient.CODE_H5_PHOTO_CHOOSE);
    }

    /**
     * 拍照
     *
     * @param activity
     */
    private void takePhoto(FragmentActivity activity) {
        // Uses the gallery request code, so its result goes through the Matisse branch of onResult
        // rather than the takePhotoUri one. The capture authority is the package name followed by
        // ".provider".
        Matisse.from(activity)
                .choose(MimeType.ofImage(), false)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, activity.getPackageName() + ".provider"))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(new Glide4Engine())
                .forResult(CODE_H5_PHOTO_CHOOSE);
    }

    /**
     * 拍照
     *
     * @param fragment
     */
    private void takePhoto(Fragment fragment) {
        Matisse.from(fragment)
                .choose(MimeType.ofImage(), false)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, fragment.getActivity().getPackageName() + ".provider"))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(new Glide4Engine())
                .forResult(CODE_H5_PHOTO_CHOOSE);
    }


    /**
     * Answers whichever callbacks are pending and sets each to null, so the next chooser starts
     * fresh. For an array of two URIs, the single-Uri callback gets only the first, while the
     * Uri[] callback gets both. Null is passed to both and is taken by the WebView as a cancel.
     */
    public void callBack(Uri[] uris) {
        if (valueCallback != null) {
            valueCallback.onReceiveValue(uris == null ? null : uris[0]);
            valueCallback = null;
        }

        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uris);
            filePathCallback = null;
        }
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        List<Uri> uriList = null;

        // Any result code other than RESULT_OK leaves uriList null, so the page receives a cancel.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == BridgeWebChromeClient.CODE_H5_FILE_CHOOSE) { // H5选择文件的回调
                // Only getData is read, so this branch yields at most one URI. When getData is
                // null the list stays null.
                if (data != null && data.getData() != null) {
                    uriList = new ArrayList<>();
                    uriList.add(data.getData());
                }
            } else if (requestCode == BridgeWebChromeClient.CODE_H5_PHOTO_CHOOSE) { // 选择、拍摄图片
                uriList = Matisse.obtainResult(data);
            } else if (requestCode == BridgeWebChromeClient.CODE_H5_PHOTO_TAKE && takePhotoUri != null) { // 拍摄图片
                uriList = new ArrayList<>();
                uriList.add(takePhotoUri);
            }
        }

        // A file pick of one URI becomes a one-element array. Every call reaches this line,
        // including unknown request codes with a null list, so callBack runs each time onResult
        // does.
        callBack(uriList != null ? uriList.toArray(new Uri[uriList.size()]) : null);
    }
}
