/*
 * Downloads chat image and voice files by token on one background thread and reports progress,
 * success or failure through a listener. startDownload creates and starts the worker thread.
 * addDownload then adds tokens to its queue, and the thread waits on the queue monitor and takes
 * tokens in arrival order. For each token, download builds the request URL from the file type,
 * writes the response body under a directory built from the user code and id, and calls the
 * listener from the worker thread. stopDownload clears the running flag and wakes the thread so it
 * leaves its loop, and a static method asks the server whether a token's file is available.
 */
package com.calsalia.ecloud.ec.brower;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.calsalia.ecloud.model.LoginInfo;
import com.calsalia.ecloud.net.ConstantsNet;
import com.calsalia.ecloud.utils.DBLog;
import com.calsalia.ecloud.utils.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 负责文件下载的处理,并将处理结果返回给相应的实现类。
 */

class H5FileDownload {

    private final Context context;
    private final LoginInfo loginInfo;
    private final String filePath;
    private final int fileType;
    private final int id;
    private final ArrayList<String> token;
    private DownloaderTask downloaderTask;
    private ContentDownloadListener listener;
    private final HashSet<Integer> runStatus = new HashSet();

    /**
     * The token list is only checked for null: a null list shows a short toast and returns, but
     * every field is already assigned by then, so the object can still be used.
     */
    public H5FileDownload(Context context, LoginInfo loginInfo, String filePath, int fileType, int id, ArrayList<String> token) {
        this.context = context;
        this.loginInfo = loginInfo;
        this.filePath = filePath;
        this.fileType = fileType;
        this.id = id;
        this.token = token;
        if (this.token == null) {
            Toast.makeText(context, "token为空", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    // 启动下载线程
    public void startDownload() {
        // Each call replaces the reference, so later stopDownload and addDownload calls reach only
        // the newest worker thread.
        downloaderTask = new DownloaderTask();
        downloaderTask.start();
    }

    public void stopDownload() {
        // The flag is cleared under the queue lock and the thread is woken; interrupt also makes a
        // pending queue.wait throw, which run treats as a stop.
        if (downloaderTask != null) {
            downloaderTask.stopDownload();
            downloaderTask.interrupt();
        }
    }

    /**
     * Requires startDownload to have run first, since downloaderTask is created there; the token
     * is appended to the worker's queue.
     */
    public void addDownload(String token) {
        Log.i("ln", "filepath2:" + token);
        downloaderTask.notifyDownload(token);
    }

    /**
     * The worker calls the listener with no null check, so it must be set before the first queued
     * token is processed.
     */
    public void setDownloadListener(ContentDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 文件下载结果通知
     */
    public interface ContentDownloadListener {
        void onError(String error);

        void onTransferred(int progress, String title);

        void onComplete(String message);
    }

    /**
     * Single consumer of the queue: producers add and notify while holding the queue lock, and the
     * thread waits and removes under the same lock, so a token is taken once.
     */
    private class DownloaderTask extends Thread {
        /**
         * Cleared by stopDownload under the queue lock; run checks it again under that lock after
         * waking, so a stop during a wait ends the loop.
         */
        private boolean isRunning = true;

        private final Vector<String> queue = new Vector<>();

        DownloaderTask() {
        }

        @Override
        public void run() {
            String token;
            while (isRunning) {
                synchronized (queue) {
                    // When the queue is empty the thread releases the lock and sleeps until
                    // notifyDownload or stopDownload calls notify; an interrupt ends the loop.
                    if (queue.isEmpty()) {
                        if (isRunning == false) {
                            break;
                        } else {
                            try {
                                /*
                                 * 释放锁，等待notify事件发生
                                 */
                                queue.wait();
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                    }

                    // 可能由于stop方法运行，导致线程立即被唤醒
                    if (isRunning == false) {
                        break;
                    }

                    // Removes the oldest token first, so downloads run in the order they were
                    // added.
                    token = queue.remove(0);
                }

                // The download runs outside the lock so new tokens can be queued during a
                // transfer; the token is passed both as the url argument and as the token
                // argument.
                if (token != null) {
                    download(token, fileType, id, token);
                }
            }

        }

        void notifyDownload(String url) {
            synchronized (queue) {
                queue.add(url);
                /*
                 * 唤醒等待中的下载线程
                 */
                queue.notify();
                // After the add the queue holds at least one element, so this logs the oldest
                // pending token, not necessarily the one just added.
                Log.i("ln", "queue:" + queue.get(0));
            }
        }

        void stopDownload() {
            synchronized (queue) {
                isRunning = false;
                /*
                 * 唤醒等待中的下载线程
                 */
                queue.notify();
            }
        }

        /**
         * The outcome goes to the listener: onComplete once a body has been saved, onError when no
         * attempt succeeds or when any exception reaches the outer catch.
         */
        private void download(String url, int fileType, int id, String token) {
            HttpURLConnection http = null;
            InputStream inputStream = null;
            boolean success = false;
            try {
                String fileHttp = "";
                String savePath = "";
                File downloadFile = null;
                File saveFilePath = null;
                // Type 1 is an image: the URL adds type=1 and the file is named token.jpg. Type 2
                // is voice, saved as token.amr. For any other type the URL is built but no save
                // path or target file is set.
                if (fileType == 1) {
                    fileHttp = ConstantsNet.imagedownload_url + "/?token=" + token + "&type=1" + new_newUrlSuffix_down();
                    savePath = String.format(FileHelper.ECLOUD_IMAGE, loginInfo.getUsercode(), id);
                    downloadFile = new File(savePath + token + ".jpg");
                    saveFilePath = new File(savePath);
                    Log.i("ln", "img savepath:" + savePath);
                } else {
                    fileHttp = ConstantsNet.filedownload_url + "/?token=" + token + new_newUrlSuffix_down();
                    if (fileType == 2) {
                        savePath = String.format(FileHelper.ECLOUD_VOICE, loginInfo.getUsercode(), id);
                        downloadFile = new File(savePath + token + ".amr");
                        saveFilePath = new File(savePath);
                    }
                }
                Log.i("ln", "savePath:" + savePath);
                Log.i("ln", "fileHttp:" + fileHttp);
                File dFile = new File(savePath);
                // mkdirs also creates missing parent directories; its result is not checked, so a
                // failure only shows when the output stream opens.
                if (!dFile.exists()) {
                    dFile.mkdirs();
                }
                URL urlForHttpURLConnection = new URL(fileHttp);// 构造URL对象
                // At most two attempts. A non-200 status, an empty Content-Type, a missing
                // Content-Disposition or a type other than application/octet-stream each move on
                // to the next attempt, and a saved file breaks out early.
                for (int tryCount = 2; tryCount > 0; tryCount--) {
                    // Closes the previous attempt's connection before opening a new one.
                    if (http != null) {
                        http.disconnect();
                    }
                    http = (HttpURLConnection) urlForHttpURLConnection.openConnection(); //这一步不会真正创建连接，只是获取可以使用的连接库，打开逻辑通道
                    // setFollowRedirects is static, so it affects every HttpURLConnection created
                    // afterwards in the process, not just this one.
                    HttpURLConnection.setFollowRedirects(false);
                    http.setConnectTimeout(10000);//设置连接超时时间
                    http.setReadTimeout(30000);//设置读取超时的毫秒数
                    http.setRequestMethod("GET");
                    http.setRequestProperty("Accept", "*/*");
                    http.setRequestProperty("Accept-Language", "zh-CN");
                    http.setRequestProperty("Charset", "UTF-8");
                    http.setRequestProperty("Connection", "close");
                    http.connect();//Socket在connect时才创建
                    int responseCode = http.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String contentType = http.getHeaderField("Content-Type");
                        if (TextUtils.isEmpty(contentType)) {
                            continue;
                        }
                        if (contentType.equals("application/octet-stream")) {
                            String disposition = http.getHeaderField("Content-Disposition");
                            if (TextUtils.isEmpty(disposition)) {
                                continue;
                            }
                            Pattern pattern = Pattern.compile(".*filename=(.*)");
                            Matcher matcher = pattern.matcher(disposition.toLowerCase());
                            if (matcher.find()) {
                                URLDecoder.decode(matcher.group(1));
                            }
                            // getContentLength gives -1 when the server sends no length; then no
                            // progress is reported, but the body is still written.
                            int lenght = http.getContentLength();
                            inputStream = http.getInputStream();
                            int read = 0;
                            byte[] tempData = new byte[1024];
                            int total = 0;
                            FileOutputStream fileOutputStream = new FileOutputStream(downloadFile);
                            try {
                                while ((read = inputStream.read(tempData, 0, tempData.length)) != -1) {
                                    fileOutputStream.write(tempData, 0, read);
                                    total += read;
                                    if (lenght > 0) {
                                        // Progress is a whole percent: for a 2048-byte body, after
                                        // the first 1024-byte read total is 1024, and 1024 / 2048
                                        // * 100 gives 50.
                                        int progress = (int) (Float.valueOf(total) / lenght * 100);
                                        listener.onTransferred(progress, "" + progress);
                                    }
                                }
                            } catch (Exception e) {
                                fileOutputStream.close();
                                downloadFile.delete();
                                throw e;
                            } finally {
                                fileOutputStream.close();
                                inputStream.close();
                            }
                            downloadFile.renameTo(saveFilePath);
                            success = true;
                            break;
                        } else {
                            continue;
                        }
                    } else {
                        // Non-200 codes are written to the log database, and the loop makes its
                        // second attempt if one remains.
                        DBLog.writeLoseMesage("ChatContentDownLoad http.getResponseCode():" + responseCode);
                        success = false;
                    }
                }
                // Earlier attempts were disconnected at the top of the loop, so only the last
                // connection is left to close here.
                if (http != null) {
                    http.disconnect();
                }
                if (success) {
                    listener.onComplete("onComplete");
                } else {
                    listener.onError("onError");
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError("异常onError");
            }
        }

        /**
         * Returns the extension with its dot, lowercased, or empty when the dot is missing, first
         * or last: photo.JPG gives .jpg, and .hidden gives an empty string.
         */
        private String getExtension(String name) {
            int lastIdx = name.lastIndexOf('.');
            String extname = "";
            if (lastIdx > 0 && lastIdx < name.length() - 1) {
                extname = name.substring(lastIdx).toLowerCase();
            }
            return extname;
        }

        /**
         * Returns the part before the last dot: photo.JPG gives photo. A name without a usable dot
         * gives an empty string, not the name itself.
         */
        private String getFileName(String name) {
            int lastIdx = name.lastIndexOf('.');
            String noextname = "";
            if (lastIdx > 0 && lastIdx < name.length() - 1) {
                noextname = name.substring(0, lastIdx);
            }
            return noextname;
        }

    }

    /**
     * Static check that needs no instance: it sends the token with act=q and returns true only on
     * HTTP 200. Other codes are logged, and any exception returns false.
     */
    public static boolean isFileValidInServer(String token) {
        try {
            String urlStr = ConstantsNet.filedownload_url + "/?token=" + token + "&act=q" + new_newUrlSuffix_down();
            URL url = new URL(urlStr);
            HttpURLConnection conn = null;
            // The loop body runs once, so there is a single attempt.
            for (int i = 1; i > 0; i--) {
                conn = (HttpURLConnection) url.openConnection();
                HttpURLConnection.setFollowRedirects(false);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Accept-Language", "zh-CN");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Connection", "close");
                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    return true;
                } else {
                    DBLog.writeLoseMesage("ChatContentDownLoad isFileValidInServer() token:" + token + "http Response Code:" + responseCode);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Appended to every download and query URL, and it adds nothing to them.
     */
    private static String new_newUrlSuffix_down() {
        return "";
    }

}
