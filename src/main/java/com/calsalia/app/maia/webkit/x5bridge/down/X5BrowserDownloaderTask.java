/*
 * Downloads one URL over HttpURLConnection on a background thread into a fixed folder on external
 * storage, then reports the result on the main thread. execute must be given the URL and then the
 * file name. doInBackground returns the file name on success, or null on an exception, a non-200
 * status, or a name that escapes the folder. onPostExecute turns that into success with the File
 * or failure with one fixed message.
 */
package com.calsalia.app.maia.webkit.x5bridge.down;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.calsalia.app.maia.webkit.download.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class X5BrowserDownloaderTask extends AsyncTask<String, Void, String> {
    private final String downloadDir;
    private final BrowserDownloadListener downloadListener;

    private final String sessionID;

    public X5BrowserDownloaderTask(Context context, String sessionID, BrowserDownloadListener downloadListener) {
        this.sessionID = sessionID;
        this.downloadListener = downloadListener;

        // Resolves to the external storage root, then the package name, then web/download, with a
        // trailing separator. The same folder is used for the path check, the write, and the File
        // passed to success.
        downloadDir = Environment.getExternalStorageDirectory() + File.separator
                + context.getPackageName() + File.separator + "web" + File.separator + "download" + File.separator;
    }


    @Override
    protected String doInBackground(String... strings) {
        String url = strings[0];
        String fileName = strings[1];
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL downloadUrl = new URL(url);
            conn = (HttpURLConnection) downloadUrl.openConnection();
            //设置连接超时为30秒
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
            // Sends the caller's cookie string as given; an empty string sends an empty Cookie
            // header.
            conn.setRequestProperty("Cookie", sessionID);
            is = conn.getInputStream();

            FileUtils.createOrExistsDir(downloadDir);
            File file = new File(downloadDir, fileName);
            // Rejects names that resolve outside the folder. For example, "../a.txt" canonicalizes
            // into the parent folder and fails the prefix check, and the IOException ends in the
            // catch with a null result.
            if (!isInsideDownloadDir(file)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            // An existing file of that name is deleted before the status is checked, so a non-200
            // answer still removes it.
            if (file.exists()) {
                file.delete();
            }
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                //保存文件到本地
                saveToFile(fileName, is);
            } else {
                return null;
            }

        } catch (Exception e) {
            // Every failure ends here, including the RuntimeException and IllegalStateException
            // from saveToFile, and sets the result to null.
            e.printStackTrace();
            fileName = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return fileName;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String fileName) {
        super.onPostExecute(fileName);
        // Any null result, whether from a status, an exception or a bad name, is reported with the
        // one connection-timeout message.
        if (fileName != null) {
            File file = new File(downloadDir, fileName);
            if (downloadListener != null) {
                downloadListener.success(file);
            }
        } else {
            if (downloadListener != null) {
                downloadListener.failure("网络连接超时，请检查您的网络环境");
            }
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
     * Compares canonical paths, which resolve ".." and symlinks. The appended separator means a
     * sibling folder such as "download2" does not pass as being inside "download".
     */
    private boolean isInsideDownloadDir(File file) throws IOException {
        String basePath = new File(downloadDir).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath + File.separator);
    }


    /**
     * Copies the stream to downloadDir/fileName in 2048-byte chunks until read returns -1. Write
     * errors are rethrown unchecked, so doInBackground's catch turns them into a null result.
     * Unmounted storage throws before anything is written.
     */
    private void saveToFile(String fileName, InputStream is) {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {

            //下载
            File file = new File(downloadDir, fileName);

            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            FileOutputStream fos = null;
            try {
                //需要对新文件进行写，需要创建一个文件输出流
                fos = new FileOutputStream(file);

                byte[] buf = new byte[2048];
                int len;
                //读取instream中的内容到buf byte数组中
                //循环读取
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }

                //关闭输出流
                fos.flush();
                fos.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                // Closes the stream here when the copy failed before reaching the close above.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            throw new IllegalStateException("External storage is not mounted: " + state);
        }
    }


    /**
     * Callbacks the task invokes from onPostExecute: success gets the File under downloadDir, and
     * failure gets a message to show.
     */
    public interface BrowserDownloadListener {
        void success(File file);

        void failure(String msg);
    }
}
