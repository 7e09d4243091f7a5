/*
 * Downloads an update package on its own thread and hands it to the system installer.
 * onStartCommand lets a start through only when it carries a download address and no download
 * runs. The flag check and set, and the reset after the thread ends, share one lock on the
 * service. The thread runs download, then install on success, then clears the flag and stops the
 * service with the newest start id.
 */
package cn.rongcloud.rce.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.log.RceLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本: fetches the package at the given address into the app's download folder, with its
 * progress in a notification, then asks the system to install it. One download at a time:
 * downloadStatus is false while one runs.
 */
public class UpdateService extends Service {
    private static final String TAG = UpdateService.class.getSimpleName();
    private static final String EXTRA_URL = "downloadUrl";
    private static final String CHANNEL_ID = "rce_update";
    /**
     * One id for the progress and failure notifications, so each update replaces the one shown.
     */
    private static final int NOTIFICATION_ID = 0x5544;

    /**
     * 是否可以开始下载 (no download running)
     */
    public static volatile boolean downloadStatus = true;

    /**
     * Every start, even an ignored one, records its id here, so the stopSelf after the download
     * uses the newest id and ends the service.
     */
    private int lastStartId;

    public static class Builder {
        private final String downloadUrl;

        private Builder(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public static Builder create(String downloadUrl) {
            return new Builder(downloadUrl);
        }

        public void build(Context context) {
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra(EXTRA_URL, downloadUrl);
            context.startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
        synchronized (this) {
            lastStartId = startId;
            // A start without an address, or one arriving during a download, is dropped; the
            // running download is not restarted.
            if (url == null || !downloadStatus) {
                return START_NOT_STICKY;
            }
            downloadStatus = false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apk = download(url);
                if (apk != null) {
                    install(apk);
                }
                synchronized (UpdateService.this) {
                    downloadStatus = true;
                    stopSelf(lastStartId);
                }
            }
        }, "rce-update").start();
        return START_NOT_STICKY;
    }

    private File download(String address) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android 8.0 notifications need a channel; low importance keeps the progress silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.rce_version_update), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.downloading_apk))
                .setOnlyAlertOnce(true);
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // External storage may be unavailable, so the file falls back to internal storage; the
        // fixed name means each download overwrites the last package.
        File apk = new File(dir != null ? dir : getFilesDir(), "update.apk");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            int total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int read;
            long done = 0;
            int shown = -1;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // done is a long, so done * 100 cannot overflow for large files. Example: total
                // 20000 with 8192 bytes read gives 819200 / 20000 = 40. An unknown length (-1)
                // keeps percent at 0 and the bar indeterminate.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Posting only when the percentage changes gives one notification per step instead
                // of one per buffer.
                if (percent != shown) {
                    shown = percent;
                    manager.notify(NOTIFICATION_ID, notification.setProgress(100, percent, total <= 0).build());
                }
            }
            // Closing here, before install, makes sure every byte is in the file; the closes in
            // finally matter on the failure paths.
            out.close();
            in.close();
            manager.cancel(NOTIFICATION_ID);
            return apk;
        } catch (Exception e) {
            RceLog.e(TAG, "download failed: " + e.getMessage());
            manager.notify(NOTIFICATION_ID, notification.setContentTitle(getString(R.string.rce_download_failed))
                    .setProgress(0, 0, false).build());
            return null;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared in the manifest. The read grant lets
        // the installer open the content uri, and NEW_TASK is required to start an activity from a
        // service.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".rce.fileprovider", apk);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Without a handler for package files the install is skipped, where startActivity would
        // throw.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
