/*
 * Sets up the app's shared subsystems through one singleton: routing and logging on init, then
 * HTTP, database, statistics and the X5 web core through chained enable calls that each return the
 * same instance. init must run first, because it stores the Application and debug flag that the
 * enable methods read. enableDB and enableStatistics log an error and return without doing
 * anything when no Application was stored. The database step reads a DAO package name from
 * manifest meta-data and loads its classes by reflection. The debug flag chooses which open-helper
 * class is loaded.
 */
package com.calsalia.app.maia.biz.container;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.calsalia.app.maia.base.common.http.HttpConfig;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.database.common.DaoHelper;
import com.calsalia.app.maia.network.biz.core.ApiService;
import com.calsalia.app.maia.network.biz.core.ApiServiceFactory;
import com.calsalia.app.maia.network.biz.core.HttpManager;
import com.calsalia.app.maia.stats.biz.manager.StatisticsManager;
import com.calsalia.app.maia.webkit.x5bridge.IPreInitCallback;
import com.calsalia.app.maia.webkit.x5bridge.X5BridgeManager;

public class Maia {

    private Application app;

    private boolean isDebug;

    /**
     * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches this class.
     */
    private static final class InstanceHolder {
        private static final Maia INSTANCE = new Maia();
    }

    private Maia() {
    }

    public static Maia getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Routing and logging are configured here. The later enable calls are optional and can be
     * chained on the returned instance.
     */
    public Maia init(Application app, boolean isDebug) {
        this.app = app;
        this.isDebug = isDebug;

        return this.enableBasic();
    }

    private Maia enableBasic() {
        RouteProvider.getInstance().init(app, isDebug);
        LogUtils.initialize(isDebug);

        return this;
    }

    public Maia enableHttp(HttpConfig config) {
        ApiService apiService = ApiServiceFactory.getDefaultApiService(app, config);
        HttpManager.init(app, apiService);

        return this;
    }

    public Maia enableDB(String dbName) {
        if (app == null) {
            LogUtils.e("enableDB|fails|app==null");
            return this;
        }
        this.doEnableDB(app, dbName);

        return this;
    }

    public Maia enableStatistics(String did) {
        LogUtils.d("enableStatistics");

        if (app == null) {
            LogUtils.e("enableStatistics|fails|app==null");
            return this;
        }

        // TextUtils.isEmpty is true for both null and "", so either one takes the plain init path
        // without a did.
        if (TextUtils.isEmpty(did)) {
            StatisticsManager.init(app);
        } else {
            StatisticsManager.initWithDid(app, did);
        }

        return this;
    }

    public Maia enableStatistics() {
        // Passes "" so that the no-did branch above is taken.
        return enableStatistics("");
    }

    public Maia enableX5() {
        LogUtils.d("enableX5");
        X5BridgeManager.getInstance().init(app, new IPreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                LogUtils.d("onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                LogUtils.d("onViewInitFinished|" + isX5Core);
            }
        });

        return this;
    }

    public void inject(Object thiz) {
        RouteProvider.getInstance().inject(thiz);
    }

    /**
     * Only ClassNotFoundException is caught. If the meta-data package does not contain the
     * expected classes, the error is logged, DaoHelper is never initialized, and enableDB still
     * returns normally.
     */
    private void doEnableDB(Context context, String dbName) {
        // init greenDao
        try {
            //获取Meta data值
            LogUtils.d("initGreenDao start");

            String daoPackage = (String) AppUtils.readMetaData(context, "MAIA_DATABASE_DAO_PACKAGE");

            Class openHelperClazz = Class.forName(getOpenHelperClazzName(daoPackage));
            Class daoMasterClass = Class.forName(daoPackage + ".DaoMaster");

            DaoHelper.getInstance().init(openHelperClazz, daoMasterClass, context, dbName);

            LogUtils.d("initGreenDao end");
        } catch (ClassNotFoundException e) {
            LogUtils.e(e);
        }
    }

    private String getOpenHelperClazzName(String daoPackage) {
        // The "$" gives the binary name of a nested class, which Class.forName needs. For example,
        // daoPackage "a.b.dao" in debug mode gives "a.b.dao.DaoMaster$DevOpenHelper", and
        // otherwise "a.b.dao.DaoMaster$OpenHelper".
        return daoPackage + ".DaoMaster" + "$" + (isDebug ? "DevOpenHelper" : "OpenHelper");
    }

}
