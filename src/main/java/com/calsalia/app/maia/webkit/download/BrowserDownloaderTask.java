/*
 * Downloads one URL off the main thread to a file in a download folder on external storage, then
 * reports back to a listener. doInBackground takes the URL and a file name, sends the given cookie
 * string, checks that the target stays inside the download folder, and writes the body only on
 * HTTP 200. It returns the name or null, and onPostExecute turns that into success with the file
 * or into a single failure message.
 */
package com.calsalia.app.maia.webkit.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class BrowserDownloaderTask extends AsyncTask<String, Void, String> {
    private final String sessionID;
    /**
     * Absolute path ending in a separator: the external storage root, then the package name, then
     * web/download.
     */
    private final String downloadDir;
    private final BrowserDownloadListener downloadListener;


    public BrowserDownloaderTask(Context context, String sessionID,
                                 BrowserDownloadListener listener) {
        this.sessionID = sessionID;
        this.downloadListener = listener;
        String savePath = Environment.getExternalStorageDirectory() +
                File.separator +
                context.getPackageName() +
                File.separator +
                "web" + File.separator + "download" + File.separator;
        this.downloadDir = savePath;
    }

    @Override
    protected String doInBackground(String... params) {
        // execute needs at least two arguments, the URL first and the file name second.
        String baseUrl = params[0];
        String filename = params[1];
        HttpURLConnection httpURLConnection = null;
        InputStream is = null;
        try {
            URL url = new URL(baseUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Both connect and read give up after 30 seconds; a timeout throws and ends in a null
            // result.
            httpURLConnection.setConnectTimeout(30000);// 设置为30秒
            httpURLConnection.setReadTimeout(30000);
            httpURLConnection.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
            /**
             * "Cookie" 携带 WebView 中该地址的 cookie 信息
             */
            httpURLConnection.setRequestProperty("Cookie", sessionID);
            is = httpURLConnection.getInputStream();

            FileUtils.createOrExistsDir(downloadDir);
            File file = new File(downloadDir, filename);
            // Rejects names that resolve outside the folder: with downloadDir
            // /sdcard/pkg/web/download/, the name ../a.txt resolves to /sdcard/pkg/web/a.txt,
            // which lacks the base prefix, so null is returned and nothing is written.
            if (!isInsideDownloadDir(file)) {
                return null;
            }
            // Any earlier file with the same name is removed before the status is checked, so it
            // is gone even when this download fails.
            if (file.exists()) file.delete();

            // Only status 200 counts; any other code returns null without writing.
            int responseStatusCode = httpURLConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseStatusCode) {
                // saveToFile wraps its IO errors in IllegalStateException, which the catch below
                // turns into a null result.
                saveToFile(filename, is);
            } else {
                return null;
            }
            return filename;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect();//断开连接资源释放
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }

    /**
     * Both paths are canonicalized, so ".." segments and symbolic links are resolved before the
     * prefix test, and the added separator keeps a sibling folder such as downloadX from passing.
     */
    private boolean isInsideDownloadDir(File file) throws IOException {
        String base = new File(downloadDir).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String filename) {
        super.onPostExecute(filename);

        // Every null result, whether a timeout, bad status, rejected name or write error, gets the
        // same failure message.
        if (filename == null) {
            if (downloadListener != null) {
                downloadListener.failure("网络连接超时，请检查您的网络环境");
            }
            return;
        }
        File file = new File(downloadDir, filename);
        if (downloadListener != null) {
            downloadListener.success(file);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    /**
     * 将输入流写入下载目录中的文件，写完后关闭输出流
     *
     * @param fileName
     * @param is
     */
    private void saveToFile(String fileName, InputStream is) {
        // Writing needs mounted external storage; otherwise this throws, which doInBackground
        // reports as null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(downloadDir, fileName);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // Copies in 2048-byte chunks until read returns -1, so an empty body leaves an
                // empty file.
                byte[] buffer = new byte[2048];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            } catch (IOException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } else {
            throw new IllegalStateException("External storage not mounted");
        }
    }

    /**
     * Both callbacks are called from onPostExecute on the main thread, and neither is called when
     * the listener is null.
     */
    public interface BrowserDownloadListener {
        public void success(File file);

        public void failure(String msg);
    }

}
