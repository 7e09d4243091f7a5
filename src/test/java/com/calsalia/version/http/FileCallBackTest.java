/*
 * Builds an OkHttp Response with a 5000-byte random body and hands it straight to
 * FileCallBack.parseNetworkResponse. The test checks that the file lands in the given directory
 * under the given name with identical bytes. It also checks that the last progress report reached
 * 1 with the full length. The main looper is idled after parsing so that progress reports posted
 * there are delivered before the asserts.
 */
package com.calsalia.version.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileCallBackTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by inProgress and read only after the main looper has been idled, so they hold the last
     * report.
     */
    private float lastProgress;
    private long lastTotal;

    @Test
    public void downloadedBodyIsWrittenWholeAndProgressReachesOne() throws Exception {
        byte[] apk = new byte[5000];
        // A fixed seed gives the same body on every run, so any failure can be reproduced.
        new Random(1).nextBytes(apk);
        Response response = new Response.Builder()
                .request(new Request.Builder().url("http://localhost/ecloud.apk").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/vnd.android.package-archive"), apk))
                .build();
        // The download directory does not exist yet, so parseNetworkResponse must create it before
        // writing.
        File dir = new File(tmp.getRoot(), "download");
        FileCallBack callBack = new FileCallBack(dir.getPath(), "ecloud.apk") {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(File response, int id) {
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                lastProgress = progress;
                lastTotal = total;
            }
        };

        File file = callBack.parseNetworkResponse(response, 1);
        // Without this idle, progress posted to the main looper would not have arrived when the
        // asserts run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new File(dir, "ecloud.apk"), file);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // Progress is the fraction of the content length written, so 5000 of 5000 bytes gives
        // exactly 1.
        assertEquals(1f, lastProgress, 0f);
        assertEquals(5000, lastTotal);
    }
}
