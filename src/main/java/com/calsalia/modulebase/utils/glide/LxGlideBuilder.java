/*
 * Collects image-loading settings through chained setters and turns them into a Glide request only
 * when a terminal method runs. into builds a Drawable request through createBuilder and starts it
 * for an ImageView. saveToJPG first asks for write-storage permission, then builds a Bitmap
 * request through createSaveBuilder, waits for it on an io thread, writes a JPEG and reports the
 * outcome with a toast on the main thread. Both request builders read the same fields, so setters
 * must be called before into or saveToJPG. A builder can be reused, and each later request sees
 * every setting made so far.
 */
package com.calsalia.modulebase.utils.glide;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.review.utils.file.PathUtils;
import com.calsalia.basiclib.utils.FileUtils;
import com.calsalia.basiclib.utils.PermissionUtils;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.basiclib.widget.LxToast;
import com.calsalia.componentservice.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class LxGlideBuilder {

    /**
     * Used for Glide.with, the media scanner and resource lookup, and cast to FragmentActivity for
     * RxPermissions in saveToJPG, so saving needs an activity context.
     */
    private final Context context;

    /**
     * UI相关
     */
    private boolean isCircleCrop;
    /**
     * When set, both request builders apply RoundedCorners with a fixed radius of 10 pixels.
     */
    private boolean isRoundCorner;
    /**
     * Zero means no placeholder; only createBuilder reads it, so saving ignores it.
     */
    private int placeholderResId;
    /**
     * Zero means no error drawable; like the placeholder, it is used only by into.
     */
    private int errorResId;
    /**
     * 加载的url
     */
    private String url;
    /**
     * Both request builders check this before url, so a non-zero resource id wins even if
     * load(String) was also called.
     */
    @DrawableRes
    @RawRes
    private int loadResId;
    /**
     * 水印
     */
    private String waterMarkContent;
    /**
     * 水印角度
     */
    private int waterMarkDegrees = -45;
    /**
     * 加载状态监听
     */
    private RequestListener requestListener;
    /**
     * 限制加载的大小
     */
    private int limitSize;

    public LxGlideBuilder(Context context) {
        this.context = context;
    }

    public LxGlideBuilder load( String url) {
        this.url = url;
        return this;
    }

    /**
     * The Integer is unboxed into loadResId; a value of 0 leaves the url path in use.
     */
    public LxGlideBuilder load(@DrawableRes @Nullable @RawRes Integer resId) {
        this.loadResId = resId;
        return this;
    }

    public LxGlideBuilder placeholder(@DrawableRes int resId) {
        this.placeholderResId = resId;
        return this;
    }

    public LxGlideBuilder error(@DrawableRes int resId) {
        this.errorResId = resId;
        return this;
    }

    public LxGlideBuilder circleCrop() {
        isCircleCrop = true;
        return this;
    }

    public LxGlideBuilder roundCorner() {
        this.isRoundCorner = true;
        return this;
    }

    public LxGlideBuilder waterMark( String content) {
        waterMarkContent = content;
        return this;
    }

    public LxGlideBuilder waterMark( String content,  int degrees) {
        waterMarkContent = content;
        waterMarkDegrees = degrees;
        return this;
    }

    /**
     * Glide receives this as both width and height, so 200 requests a 200 by 200 pixel target; 0
     * means no limit, and saving ignores it.
     */
    public LxGlideBuilder override(int size) {
        limitSize = size;
        return this;
    }

    /**
     * Attached to both the display request and the save request; passing null stops any listener
     * from being attached.
     */
    public LxGlideBuilder listener(@Nullable RequestListener listener) {
        requestListener = listener;
        return this;
    }

    /**
     * Builds a fresh request from the current settings on every call, so one builder can feed
     * several views.
     */
    public void into( ImageView imageView) {
        RequestBuilder requestBuilder = createBuilder();
        requestBuilder.into(imageView);
    }

    /**
     * Saving applies the circle crop, rounded corners, watermark and listener settings;
     * placeholder, error and size limit do not apply here.
     */
    public void saveToJPG() {

        PermissionUtils.requestPermission(new PermissionUtils.RequestPermission() {

            @Override
            public void onRequestPermissionSuccess() {
                // 执行保存逻辑
                Observable.create(new ObservableOnSubscribe<Boolean>() {

                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) {

                        File file = null;
                        try {
                            // submit().get() blocks until Glide delivers the bitmap, which is why
                            // this emitter runs on Schedulers.io; any exception lands in the catch
                            // and leaves file null.
                            RequestBuilder<Bitmap> builder = createSaveBuilder();
                            Bitmap bitmap = builder.submit().get();
                            if (bitmap != null) {
                                // The file name starts with the current time in milliseconds, so
                                // separate saves get distinct names unless two land in the same
                                // millisecond.
                                file = FileUtils.saveAsJPEG(bitmap, PathUtils.getExternalStoragePath() + File.separator + "相册" + File.separator + System.currentTimeMillis() + "_from_lx.jpg");
                                // Registering the new file with the media scanner lets gallery
                                // apps list it without a rescan.
                                MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Success is judged only by the file existing, so a null bitmap and a
                        // thrown exception both emit false.
                        if (file != null && file.exists()) {
                            emitter.onNext(true);
                        } else {
                            emitter.onNext(false);
                        }
                        emitter.onComplete();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Consumer<Boolean>() {
                            // observeOn moves this callback to the main thread, where showing a
                            // toast is allowed.
                            @Override
                            public void accept( Boolean result) {
                                if (result) {
                                    LxToast.makeTextWithSuc("保存成功!").show();
                                } else {
                                    LxToast.makeTextWithErr("保存失败!").show();
                                }
                            }
                        });

            }

            @Override
            public void onRequestPermissionFailure( List<String> permissions) {
                ToastUtils.showShort(context.getResources().getText(R.string.tip_permission_defined_and_never_ask));
            }

            @Override
            public void onRequestPermissionFailureWithNeverAskAgain( List<String> permissions) {
                ToastUtils.showShort(context.getResources().getText(R.string.tip_permission_defined_and_never_ask));

            }
        }, new RxPermissions((FragmentActivity) context), Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    /**
     * Requests a Bitmap rather than a Drawable so the result can go straight to saveAsJPEG; the
     * disk cache strategy stays at Glide's default.
     */
    private RequestBuilder<Bitmap> createSaveBuilder() {
        RequestManager requestManager = Glide.with(context);
        RequestBuilder<Bitmap> requestBuilder;
        if (loadResId != 0) {
            requestBuilder = requestManager.asBitmap().load(loadResId);
        } else {
            requestBuilder = requestManager.asBitmap().load(url);
        }

        RequestOptions options = new RequestOptions();
        if (isCircleCrop) {
            options.circleCrop().autoClone();
        }
        if (isRoundCorner) {
            options.transform(new RoundedCorners(10));
        }
        // The watermark is applied only when StringUtils.isNotNull accepts the content.
        if (StringUtils.isNotNull(waterMarkContent)) {
            options.transform(new WatermarkTransformation(waterMarkContent, waterMarkDegrees));
        }

        requestBuilder.apply(options);

        if (requestListener != null) {
            requestBuilder.listener(requestListener);
        }
        return requestBuilder;
    }

    /**
     * The raw RequestBuilder return type lets into pass any ImageView without a generic cast.
     * DiskCacheStrategy.ALL keeps both the source data and the transformed result in the disk
     * cache.
     */
    private RequestBuilder createBuilder() {

        RequestManager requestManager = Glide.with(context);
        RequestBuilder<Drawable> requestBuilder;
        if (loadResId != 0) {
            requestBuilder = requestManager.load(loadResId);
        } else {
            requestBuilder = requestManager.load(url);
        }

        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL) ;
        if (placeholderResId != 0) {
            options.placeholder(placeholderResId);
        }

        if (errorResId != 0) {
            options.error(errorResId);
        }

        if (isCircleCrop) {
            options.circleCrop().autoClone();
        }
        if (isRoundCorner) {
            options.transform(new RoundedCorners(10));
        }
        if (StringUtils.isNotNull(waterMarkContent)) {
            options.transform(new WatermarkTransformation(waterMarkContent, waterMarkDegrees));
        }
        // Zero is the unset value, so Glide keeps its own target size unless override was called.
        if (limitSize != 0) {
            options.override(limitSize);
        }

        requestBuilder.apply(options);

        if (requestListener != null) {
            requestBuilder.listener(requestListener);
        }
        return requestBuilder;
    }
}
