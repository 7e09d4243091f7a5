package com.calsalia.basiclib.data.net;

import static org.junit.Assert.assertEquals;

import com.calsalia.basic.BuildConfig;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.data.net.annotation.BaseUrl;

import java.io.IOException;
import java.util.Collections;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

/**
 * A service's @BaseUrl constant for the build's env reaches the request through RetrofitManager's
 * URL map and MoreBaseUrlInterceptor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RetrofitManagerTest {

    interface LoopService {
        @BaseUrl(env = BuildConfig.Env, urlKey = "loopback")
        String LOOP_URL = LoopbackServer.url();

        @BaseUrl(env = BuildConfig.Env + 1, urlKey = "loopback")
        String OTHER_ENV_URL = "http://127.0.0.2:9";

        @Headers("baseUrlKey:loopback")
        @GET("v1/ping")
        Call<ResponseBody> ping();
    }

    /**
     * Runs after the rewrite: anything not bound for 127.0.0.1 is stopped before it leaves.
     */
    private static final Interceptor LOOPBACK_ONLY = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            String host = chain.request().url().host();
            if (!"127.0.0.1".equals(host)) {
                throw new IOException("refused non-loopback host " + host);
            }
            return chain.proceed(chain.request());
        }
    };

    /** The server setting points at this test's own server (the test run's points at the stand-in server). */
    @Before
    public void pointTheSettingAtTheLoopbackServer() {
        // url() has no trailing slash, so the trim changes nothing for it. It only guards the
        // property's format.
        System.setProperty("ecloud.server", LoopbackServer.url().replaceAll("/+$", ""));
    }

    @After
    public void tearDown() {
        System.setProperty("ecloud.server", "http://127.0.0.1:" + System.getProperty("standin.port"));
        LoopbackServer.stop();
        LoopbackServer.REQUESTS.clear();
    }

    @Test
    public void serviceCallReachesItsBaseUrl() throws Exception {
        LoopService service = RetrofitManager.getInstance(Collections.singletonList(LOOPBACK_ONLY))
                .create(LoopService.class);

        assertEquals("pong", service.ping().execute().body().string());
        // The recorded path "/v1/ping" with "-" shows that the constant's base has no path of its
        // own and that the key header was removed before sending.
        assertEquals(Collections.singletonList("/v1/ping -"), LoopbackServer.REQUESTS);
    }
}
