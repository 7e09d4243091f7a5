package cn.rongcloud.rce.lib.utils;

import android.content.Context;

import com.calsalia.basiclib.data.net.HostSetting;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.TaskManager;

/**
 * Opens images for the image loader: files and content URIs as they are, web images from the app's
 * server (with the server setting applied) with the user's token, since the server serves
 * portraits only to logged-in users.
 */
public class RCEImageDownloader {
    private final Context context;

    public RCEImageDownloader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public InputStream getStream(String imageUri, Object extra) throws IOException {
        if (imageUri.startsWith("file://")) {
            return new FileInputStream(imageUri.substring("file://".length()));
        }
        if (imageUri.startsWith("content://")) {
            return context.getContentResolver().openInputStream(android.net.Uri.parse(imageUri));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(HostSetting.apply(imageUri)).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        String token = CacheTask.getInstance().getToken();
        // The token goes only to the app's own server, never to an outside image host.
        String server = TaskManager.getInstance().getConfig() == null ? null
                : TaskManager.getInstance().getConfig().getAppServer();
        if (token != null && server != null && new URL(server).getHost().equals(connection.getURL().getHost())) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        return connection.getInputStream();
    }
}
