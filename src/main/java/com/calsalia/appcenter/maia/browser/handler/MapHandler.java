/*
 * Answers a page's "/location" request with the device's current position. Once location
 * permission is granted, it resets a callback counter and starts the Baidu location client. Each
 * location callback either sends a success payload with address, longitude and latitude and stops
 * updates, or reports a failure. On the eleventh callback without a usable fix, it stops and
 * reports a final failure. The callback name and counter are fields, so they are shared across
 * requests to this handler.
 */
package com.calsalia.appcenter.maia.browser.handler;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.calsalia.app.maia.webkit.IRegisterListener;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.appcenter.R;
import com.calsalia.appcenter.maia.browser.MaiaBrowserProviderImpl;
import com.calsalia.appcenter.maia.browser.bean.LocationData;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.utils.PermissionUtils;
import com.calsalia.modulebase.utils.BaiduLocationManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;
import java.util.Map;

public class MapHandler extends AbsBridgeHandler implements IRegisterListener {
    private static final String PATH_LOCATION = "/location";

    /**
     * Starts empty and keeps the last callback name seen; a request with no query parameters
     * reuses the previous one.
     */
    private String callBackMethod = "";
    private Activity activity;

    /**
     * Number of location callbacks since the last permission grant; it is reset to 0 there before
     * updates start.
     */
    private int count;

    public MapHandler(MaiaBrowserProviderImpl browser) {
        super(browser);
    }

    @Override
    void handleMessage(Message message) {
        String path = message.getPath();//获取jsbridge://$path?args0=xxx&args1=yyy中的path值

        Map<String, String> paramsMap = message.getQueryMap();
        if (paramsMap != null && paramsMap.size() > 0) {
            // Read whenever parameters exist, even for paths other than "/location".
            callBackMethod = message.getQueryMap().get(CALLBACK);
        }

        if (PATH_LOCATION.equals(path)) {
            startLocationClient();
        }
    }

    @Override
    public void onRegister(Activity activity) {
        this.activity = activity;
    }

    /**
     * 开启地图定位客户端
     */
    private void startLocationClient() {
        try {
            // The Activity from onRegister is cast to FragmentActivity for RxPermissions; if that
            // cast fails, the exception is caught below and only logged.
            PermissionUtils.location(new PermissionUtils.RequestPermission() {
                @Override
                public void onRequestPermissionSuccess() {
                    count = 0;
                    startLocationByBaidu();
                }

                @Override
                public void onRequestPermissionFailure(List<String> permissions) {
                    // Both denial paths only show a hint; the page's callback is not called.
                    Toast.makeText(activity, R.string.permission_access_fine_location_hint,
                                   Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
                    Toast.makeText(activity, R.string.permission_access_fine_location_hint,
                                   Toast.LENGTH_SHORT).show();
                }
            }, new RxPermissions((FragmentActivity) activity));
        } catch (IllegalStateException e) {
            Log.e(MapHandler.class.getSimpleName(), Log.getStackTraceString(e));
        } catch (Exception e) {
            Log.e(MapHandler.class.getSimpleName(), Log.getStackTraceString(e));
        }
    }


    /**
     * 使用百度SDK定位
     */
    private void startLocationByBaidu() {
        BaiduLocationManager.getInstance()
                .startLocation(BaseApplication.getInstance(), new BDAbstractLocationListener() {

                    @Override
                    public void onReceiveLocation(BDLocation bdLocation) {
                        // Counted before the check, so callbacks 1 to 10 are handled and the
                        // eleventh stops updates with an empty failure message.
                        countUp();
                        //超过10次定位回调，返回异常结果
                        if (count > 10) {
                            BaiduLocationManager.getInstance().stopLocation(this);
                            callJsWithFailureData(callBackMethod, "");
                            return;
                        }

                        int locationType = bdLocation.getLocType();
                        // Results other than GPS or network fixes send a "fail" reply but leave
                        // updates running, so a later callback can still succeed until the limit
                        // is reached.
                        if (BDLocation.TypeGpsLocation != locationType && BDLocation.TypeNetWorkLocation != locationType) {
                            callJsWithFailureData(callBackMethod, "fail");
                        } else {
                            LocationData locationData = new LocationData();
                            LocationData.DataEntity data = new LocationData.DataEntity();
                            data.setLocation(bdLocation.getAddrStr());
                            data.setLongitude(String.valueOf(bdLocation.getLongitude()));
                            data.setLatitude(String.valueOf(bdLocation.getLatitude()));

                            locationData.setData(data);
                            locationData.setMsg("success");
                            locationData.setStatus("0");
                            Gson gson = new Gson();
                            String callBackResult = gson.toJson(locationData);
                            // Stopping here ends updates for this listener once a usable fix has
                            // been reported.
                            BaiduLocationManager.getInstance().stopLocation(this);  //定位成功，取消定位
                            callJsWithSuccessJsonData(callBackMethod, callBackResult);
                        }
                    }
                });
    }

    private void countUp() {
        count += 1;
    }

}
