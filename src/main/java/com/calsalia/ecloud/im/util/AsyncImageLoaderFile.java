package com.calsalia.ecloud.im.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.calsalia.basiclib.base.BaseApplication;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the icons of local files (the launcher icon inside an .apk) off the UI thread and hands
 * them back on it; loaded icons are kept by path while memory allows.
 */
public class AsyncImageLoaderFile {

	private static AsyncImageLoaderFile instance;

	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public static synchronized AsyncImageLoaderFile getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoaderFile();
		}
		return instance;
	}

	/**
	 * Answers at once from the cache, else loads in the background; a file whose icon cannot be
	 * read gets no callback. size is the longest side wanted (the apk icon is used as it is).
	 */
	public Drawable loadDrawable(final String path, final ImageCallback callback, final int size) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(path);
			Drawable cached = ref == null ? null : ref.get();
			if (cached != null) {
				callback.imageLoaded(cached, path);
				return cached;
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = loadApkIcon(BaseApplication.getInstance(), path);
				if (drawable == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(path, new SoftReference<Drawable>(drawable));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, path);
					}
				});
			}
		});
		return null;
	}

	private static Drawable loadApkIcon(Context context, String path) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		ApplicationInfo appInfo = info.applicationInfo;
		appInfo.sourceDir = path;
		appInfo.publicSourceDir = path;
		return appInfo.loadIcon(pm);
	}
}
