/*
 * Saves an HTTP response body to a file and reports download progress along the way.
 * parseNetworkResponse passes the response to saveFile, which copies the stream in 2048-byte
 * chunks. After each chunk it posts an inProgress call through the shared delivery executor,
 * giving the fraction done, the total length and the request id.
 */
package com.calsalia.version.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * @see Callback
 */
public abstract class FileCallBack extends Callback<File> {
    private String destFileDir;
    private String destFileName;


    /**
     * @param destFileDir  目标文件夹
     * @param destFileName 目标文件名
     */
    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }


    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        return saveFile(response, id);
    }


    public File saveFile(Response response, final int id) throws IOException {

        InputStream is = null;
        byte[] buf = new byte[2048];
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            // This is -1 when the length is unknown; the reported fraction is then 0.
            final long total = response.body().contentLength();
            long sum = 0;

            File dir = new File(destFileDir);
            // Missing parent directories are created before the output file is opened.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, destFileName);
            fos = new FileOutputStream(file);
            int len;
            while ((len = is.read(buf)) != -1) {
                sum += len;
                // sum keeps changing, so the posted Runnable captures this per-chunk copy; with a
                // total of 4096, the first full chunk reports 2048 / 4096 = 0.5.
                final long finalSum = sum;
                fos.write(buf, 0, len);
                OkHttpUtils.getInstance().getDelivery().execute(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(total > 0 ? finalSum * 1.0f / total : 0f, total, id);
                    }
                });
            }
            fos.flush();
            return file;
        } finally {
            // Closing runs whether the copy succeeds or throws, and close failures are swallowed
            // so they cannot replace the result or the original exception.
            try {
                response.body().close();
                if (is != null) is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
            }
        }
    }

}
