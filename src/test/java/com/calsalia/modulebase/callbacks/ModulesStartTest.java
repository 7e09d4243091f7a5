package com.calsalia.modulebase.callbacks;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.app.maia.base.common.http.HttpConfig;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.network.biz.core.HttpManager;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.databaselib.DataBaseManager;
import com.luojilab.component.componentlib.router.Router;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.server.WithStandInServer.waitUntil;

/** The app's start: BaseApplication finds BaseConfigModule in the manifest and runs BaseAppLifecycleImpl. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ModulesStartTest {

    /** Each module's IApplicationLike and the service it publishes with the Router. */
    private static final String[][] MODULES = {
            {"com.calsalia.workbench.applike.WorkbenchAppLike", "ComponentWorkBenchService"},
            {"com.calsalia.contact.applike.ContactAppLike", "ComponentContactService"},
            {"com.calsalia.appcenter.applike.AppCenterAppLike", "ComponentAppCenterService"},
            {"com.calsalia.modulecircle.applike.WorkCircleAppLike", "ComponentWorkCircleService"},
            {"com.calsalia.ecloud.rongcloud.applike.MessageAppLike", "ComponentMessageService"},
    };

    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startRegistersModulesAndOpensTheDatabase() {
        for (String[] module : MODULES) {
            Object service = Router.getInstance().getService(module[1]);
            if (exists(module[0])) {
                assertNotNull(module[0] + " registered", service);
            } else {
                assertNull(module[0] + " skipped", service);
            }
        }
        assertNotNull(DataBaseManager.getInstance().getDaoSession());
        assertNotNull(BaseAppLifecycleImpl.mLocationClient);
        // Maia's start initialised ARouter (getInstance throws before init).
        assertNotNull(ARouter.getInstance());
    }

    @Test
    public void webKitClientReachesTheStandInServer() throws Exception {
        server = StandInServer.start();
        System.setProperty("ecloud.server", server.baseUrl());
        HttpConfig config = HttpConfig.create();
        config.baseUrl = "https://maia.example/api/";
        Maia.getInstance().enableHttp(config);

        final AtomicReference<Object> answer = new AtomicReference<>();
        HttpManager.get().setUrl("app/versions").setCancelBindLife(true)
                .request(new HttpResponseListener<Map<String, Object>>() {
                    @Override
                    public void onSucceed(Map<String, Object> data) {
                        answer.set(data);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        answer.set(e);
                    }
                });
        waitUntil(() -> answer.get() != null);
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof Map);
        Map<?, ?> result = (Map<?, ?>) ((Map<?, ?>) answer.get()).get("result");
        assertEquals(2, ((List<?>) result.get("android")).size());
    }

    private static boolean exists(String className) {
        try {
            Class.forName(className, false, RuntimeEnvironment.getApplication().getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
