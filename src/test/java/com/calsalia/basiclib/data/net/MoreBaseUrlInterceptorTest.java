/*
 * Checks that a request tagged with the baseUrlKey header "loop" is redirected to the address
 * mapped for that key. The default base URL points at a closed port, so the call succeeds only if
 * the interceptor rewrites it. The recorded request shows the scheme, host and port were taken
 * from the mapping while the path "/base/api/ping" was kept, ignoring "/ignored/", and that the
 * header was removed.
 */
package com.calsalia.basiclib.data.net;

import static org.junit.Assert.assertEquals;

import com.calsalia.basiclib.data.net.interceptor.MoreBaseUrlInterceptor;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Headers;

/**
 * Robolectric because okhttp picks its Android platform when Android classes are present.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MoreBaseUrlInterceptorTest {

    interface Service {
        @Headers("baseUrlKey:loop")
        @GET("api/ping")
        Call<ResponseBody> ping();
    }

    /**
     * Stops the server and clears the record so the next test starts with an empty request list.
     */
    @After
    public void tearDown() {
        LoopbackServer.stop();
        LoopbackServer.REQUESTS.clear();
    }

    @Test
    public void keyedRequestGoesToMappedHostWithoutTheHeader() throws Exception {
        String loop = LoopbackServer.url();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new MoreBaseUrlInterceptor(Collections.singletonMap("loop", loop + "/ignored/")))
                .connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS)
                .build();
        // The default base points at a closed port; only the rewrite makes the call succeed.
        Service service = new Retrofit.Builder().baseUrl("http://127.0.0.1:9/base/").client(client)
                .build().create(Service.class);

        assertEquals("pong", service.ping().execute().body().string());
        // "-" means the server saw no baseUrlKey header.
        assertEquals(Collections.singletonList("/base/api/ping -"), LoopbackServer.REQUESTS);
    }
}
