/*
 * Hosts one OaBrowserFragment inside an activity that can switch to a landscape full-screen mode.
 * onCreate creates the fragment, or wires up the one restored by the fragment manager, and
 * registers for EventBus scan results. onStart takes the URL and display flags from the intent (a
 * query parameter in the intent data overrides the URL extra). It then builds a cookie string from
 * the login values in the app's spLogin preferences and hands everything to the fragment to load.
 * The back key unwinds full-screen first, then the fragment's custom view, then history, and
 * finishing writes changed requestTs/signature values back to spLogin. Lifecycle tracking builds
 * AspectJ join points by hand and passes them to AppAspect and BrowserAspect.
 */
package com.calsalia.ecloud.ec.brower;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.basiclib.utils.DeviceInfoUtils;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.basiclib.utils.StatusBarUtils;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.aspect.AppAspect;
import com.calsalia.ecloud.aspect.BrowserAspect;
import com.calsalia.ecloud.aspect.BrowserCreateTrack;
import com.calsalia.ecloud.aspect.BrowserDestroyTrack;
import com.calsalia.ecloud.utils.AppVersionCompatUtils;
import com.calsalia.ecloud.utils.Encript;
import com.calsalia.ecloud.utils.ScanErrorTip;
import com.calsalia.modulebase.event.EventScanResult;
import com.calsalia.modulebase.utils.EventBusUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 * 浏览器的activity ，宿主
 * 
 */
@Route(path = "/web/browserActivity")
public class BrowserActivity extends BaseActivity implements OaBrowserFragment.iBrowerEvent {

    /**
     * Default shared preferences; the "fullScreen" flag is written here by enterFullScreen,
     * exitFullScreen and onBackPress.
     */
    private SharedPreferences mPreferences; //true:全屏  //false:正常
    /**
     * Intent extra key read in onStart and passed to the fragment through setExtraData.
     */
    private static final String EXTRA_DATA = "extra_data";

    /**
     * Used as the intent extra key for the app id, both in onStart and when onCreate picks the
     * tracking name.
     */
    public static final String APP_ID = "";
    /**
     * Doubles as the intent extra key and as the query parameter name read from the intent's data
     * Uri in onStart.
     */
    public static final String EXTRA_URL = "url"; // 完整的地址
    /**
     * Key for the header flag; toBrowserActivity stores "0" or "1" under it, while onEvent stores
     * this constant's own value.
     */
    public static final String IS_SHOWHEAD = "1";// 是否显示头

    public final static String TITLE_NAME="titlename";//设置标题名称

    public static final String TAG = "BrowserActivity";

    /**
     * Set in initAttr and used by onEvent as the context for the Intent it starts.
     */
    private Context context = null;

    // 保持唤醒的锁
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Captured in onCreate; the full-screen toggles change its flags and reapply it with
     * setAttributes.
     */
    private WindowManager.LayoutParams attrs;

    // 每个浏览器展示的fragment
    private OaBrowserFragment browserFragment = null; 
    //true:正经全屏， 是全屏展示模式，界面效果不同一般的全屏不在， 像观看视频的全屏
    //false  ：导航栏隐藏  站在普通的全屏模式
    private boolean is_hActivity = false;

    /**
     * Any message posted here hides the fragment's close button.
     */
    private final TimeHandler handler = new TimeHandler(this);

    /**
     * The only request code onActivityResult answers itself; it resolves mUploadMessage rather
     * than forwarding to the fragment.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final String KEY_LONG_BROWSER = "YOUR_APP_CODE";
    /**
     * Static, so a pending callback lives outside any one activity instance; it is set to null
     * after one delivery.
     */
    public static ValueCallback<Uri> mUploadMessage;// 表单的数据信息
    public static ValueCallback<Uri[]> uploadMessage;

    /**
     * Path of a photo file for an upload; onActivityResult reads it when the result is OK but no
     * Intent came back.
     */
    public static String mCameraFilePath = null;

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The join point is made and AppAspect notified before super.onCreate, so tracking runs
        // ahead of the base activity's setup.
        JoinPoint joinPoint = Factory.makeJP(onCreatePoint, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
        super.onCreate(savedInstanceState);
        // Must run before onResume, which acquires the wake lock created here.
        initAttr();//初始化基本参数
        setContentView(R.layout.activity_browser);

        // Status bar styling errors are swallowed so the page still opens.
        try {
            StatusBarUtils.setColor(this,Color.WHITE,0);
            StatusBarUtils.setLightMode(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        // On a fresh start a new fragment is added. After a restore the fragment manager has
        // rebuilt it, so it is looked up by container id and its activity, event and user
        // references are set again.
        if (savedInstanceState == null) {
            browserFragment = new OaBrowserFragment();
            browserFragment.setContenttActivity(this);
            browserFragment.setBrowerEvent(this);
            browserFragment.setUserId(userid);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, browserFragment).commit();
        } else {
            browserFragment = (OaBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            if (browserFragment != null) {
                browserFragment.setContenttActivity(this);
                browserFragment.setBrowerEvent(this);
                browserFragment.setUserId(userid);
            }
        }

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Held so enterFullScreen and exitFullScreen can edit the window flags in place.
        attrs = getWindow().getAttributes();
        // Paired with the unregister in onDestroy; while registered, onEvent receives scan results
        // on the main thread.
        EventBusUtils.register(this);
        // Tracking name is the prefix plus the app id extra when that is non-empty, otherwise the
        // prefix plus the URL extra.
        onBrowserCreate(TextUtils.isEmpty(getIntent().getStringExtra(APP_ID))?"LX_ANDROID_LAPP_DURATION_"+StringUtils.repNull(getIntent().getStringExtra(EXTRA_URL)):"LX_ANDROID_LAPP_DURATION_"+StringUtils.repNull(getIntent().getStringExtra(APP_ID)));
    }

    @Override
    protected void onDestroy() {
        JoinPoint joinPoint = Factory.makeJP(onDestroyPoint, this, this);
        // Aspect notification happens before super.onDestroy, mirroring onCreate.
        AppAspect.aspectOf().onActivityOnDestroyBefore(joinPoint);
        super.onDestroy();
        scanErrorTip = null;//如果有二维码没读到，重启Activity，使用新对象
        EventBusUtils.unregister(this);
        if(null != browserFragment){
            // This name comes from the fragment's current app id or URL, so after navigation it
            // can differ from the name used in onCreate.
            onBrowserDestroy(TextUtils.isEmpty(browserFragment.getAppId())?"LX_ANDROID_LAPP_DURATION_"+StringUtils.repNull(browserFragment.getCurrentUrl()):"LX_ANDROID_LAPP_DURATION_"+StringUtils.repNull(browserFragment.getAppId()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Without a pending callback there is nothing to deliver the chosen file to.
            if (null == mUploadMessage) {
                return;
            }
            // The data Uri is used only when an Intent came back with RESULT_OK; cancel or error
            // yields null.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // RESULT_OK with no Intent is the camera case: the file at mCameraFilePath is used if
            // it exists, and a media scan broadcast makes the new photo visible to other apps. If
            // the file is missing, result stays null.
            if (result == null && intent == null && resultCode == RESULT_OK) {
                File cameraFile = new File(mCameraFilePath);
                if (cameraFile.exists()) {
					Uri aUri = AppVersionCompatUtils.getUri(cameraFile);
					result = aUri;
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, aUri));
                }
            }
            // The callback gets exactly one value, possibly null, and is cleared so the next
            // chooser starts clean.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == 65536) {
            browserFragment.onActivityResult(requestCode, resultCode, intent);
        }else if(requestCode == 110){
            browserFragment.onActivityResult(requestCode, resultCode, intent);
        }else if (requestCode == 2 || requestCode == 102
                || requestCode == 103 || requestCode == 111) {
            browserFragment.onActivityResult(requestCode, resultCode, intent);
        }else if(requestCode == 114){
            browserFragment.onActivityResult(requestCode, resultCode, intent);
        } else if(requestCode == 101){
            if(browserFragment != null) {
                browserFragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Deletes the WebView database files, then recursively removes the fragment's app cache
     * directory. onStart calls it when the "clear_cache" flag is set.
     */
    public void clearWebViewCache() {
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // WebView 缓存文件
        File appCacheDir = new File(browserFragment.getAppCachePath());
        Log.e(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());

        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * Recurses into directories so their contents go first, because File.delete fails on a
     * non-empty directory.
     */
    private void deleteFile(File dir) {
        if (dir.exists()) {// 判断文件是否存在
            if (dir.isFile()) {// 判断是否是文件
                dir.delete();// 删除文件
            } else if (dir.isDirectory()) {// 否则如果它是一个目录
                File[] files = dir.listFiles();// 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
                    this.deleteFile(files[i]);// 把每个文件用这个方法进行迭代
                }
            }
            // Runs for both files and directories; for a directory its children have already been
            // removed by the loop.
            dir.delete();// 删除文件夹
        } else {
            Log.e(TAG, "delete file no exists " + dir.getAbsolutePath());
        }
    }

    /** 初始化基本设置 */
    private void initAttr() {
        context = this;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Created once here; acquired in onResume and released in onPause.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Lock");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // "clear_cache" is a one-shot flag: it is reset right after clearing, so the cache is
        // cleared once per request.
        SharedPreferences pref = getSharedPreferences("browser", MODE_PRIVATE);
        if (pref.getBoolean("clear_cache", false)) {
            clearWebViewCache();
            pref.edit().putBoolean("clear_cache", false).commit();
        }

        // onStart runs every time the activity becomes visible. The URL extra is removed and the
        // data Uri cleared, so on a later onStart url is null and the page is not reloaded.
        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        String is_show = intent.getStringExtra(IS_SHOWHEAD);
        String appid = intent.getStringExtra(APP_ID);
        String titlename=intent.getStringExtra(TITLE_NAME);

        intent.removeExtra(EXTRA_URL);
        Uri uri = intent.getData();

        // A URL from the data Uri's query replaces the one from the extra.
        if (uri != null) {
            url = uri.getQueryParameter(EXTRA_URL);
            intent.setData(null);
        }

        //加载地址
        if (url != null) {
            // Built from stored login values; the same object is logged by key and then handed to
            // the fragment.
            String cookieStr = getCookieString();
            OaBrowserFragment.BrowserCookie browserCookie = new OaBrowserFragment.BrowserCookie(cookieStr);

            // Log file under the device's storage path from DeviceInfoUtils; missing parent
            // directories and the file are created first.
            String cookiePath = DeviceInfoUtils.getSDPath() + File.separator + "demoOa" + File.separator + "browserLog";
            File log = new File(cookiePath + File.separator + "log.txt");
            if (!log.exists()) {
                log.getParentFile().mkdirs();
                try {
                    log.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            FileOutputStream fos = null;
            PrintWriter pw = null;
            try {
                // Opened in append mode, so each load adds its cookie keys after earlier ones.
                fos = new FileOutputStream(log, true);
                pw = new PrintWriter(fos);
                // 只记录cookie的key，不把凭证的值写到外部存储
                for (String key : browserCookie.toMapValue().keySet()) {
                    pw.println(key);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Closing the PrintWriter also closes the stream under it; the later fos.close is a
            // second close of that stream.
            if (pw != null) {
                pw.close();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            HashMap<String, String> kv = browserCookie.toMapValue();
            for (String key : kv.keySet()) {
                String value = kv.get(key);
            }

            // load() is called last, after the URL, header flag, app id, title, cookie and extra
            // data have been handed over.
            if (browserFragment != null) {
                browserFragment.setLoadUrl(StringUtils.repNull(url)); // 加载地址
                browserFragment.setShowhead(is_show); // 是否显示自己的头部
                browserFragment.setAppId(appid);

                browserFragment.setTitlename(titlename);

                browserFragment.setBrowserCookie(browserCookie);
                browserFragment.setExtraData(getIntent().getStringExtra(EXTRA_DATA));
                browserFragment.load(); // 立马加载地址
            }
        }
    }
 
    /** 更新登录的cookie */
    private void updateCookie(OaBrowserFragment.BrowserCookie cookie) {
        // Takes requestTs and signature from the fragment's cookie map and stores them only when
        // both are non-empty. edit.commit runs even when nothing was put.
        HashMap<String, String> cookieMap = cookie.toMapValue();
        String requestTs = cookieMap.get("requestTs");
        String signature = cookieMap.get("signature");

        ECloudApp App = (ECloudApp) getApplication();
        SharedPreferences.Editor edit = App.spLogin.edit();
        if (requestTs != null && signature != null && !requestTs.equals("") && !signature.equals("")) {
            LogUtil.i("TAG", "*************");
            LogUtil.i("TAG", "" + App.spLogin.getString("requestTs", "").equals(requestTs));
            LogUtil.i("TAG", "" + App.spLogin.getString("signature", "").equals(signature));
            String decodeString = null;
            try {
                // Example: "%22123%22" decodes to "\"123\"", and removing the quotes and trimming
                // stores "123". If decoding throws, decodeString stays null and neither value is
                // saved.
                decodeString = URLDecoder.decode(requestTs, "UTF-8").replace("\"", "").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (decodeString != null) {
                edit.putString("requestTs", decodeString);
                edit.putString("signature", signature);
            }
        }
        edit.commit();
    }

    /** 从登录信息中取出需要的值，拼成cookie字符串 */
    private String getCookieString() {
        // Each stored login value that is present is URL-encoded and appended as "name=value;",
        // and absent keys are skipped. Example: userId "a b" and vid "7" alone give
        // "userId=a%20b;vid=7" after the last ';' is dropped (URLEncoder actually yields "a+b").
        StringBuffer buffer = new StringBuffer();
        ECloudApp App = (ECloudApp) getApplication();
        String AuthUser_AuthNum = App.spLogin.getString("AuthUser_AuthNum", null);

        if (AuthUser_AuthNum != null) {
            try {
                buffer.append("AuthUser_AuthNum=" + URLEncoder.encode(AuthUser_AuthNum, "UTF-8") + ";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        final String userId = App.spLogin.getString("userId", null);
        if (userId != null) {
            try {
                buffer.append("userId=" + URLEncoder.encode(userId, "UTF-8") + ";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        final String vid = App.spLogin.getString("vid", null);
        if (vid != null) {
            try {
                buffer.append("vid=" + URLEncoder.encode(vid, "UTF-8") + ";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // deviceId is written twice, as "devid" here and as "deviceId" further down, and
        // appVersion likewise under "appVerion" and "appVersion".
        final String deviceId = App.spLogin.getString("deviceId", null);
        if (deviceId != null) {
            try {
                buffer.append("devid=" + URLEncoder.encode(deviceId, "UTF-8") + ";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String appVersion = App.spLogin.getString("appVersion", null);
        if (appVersion != null) {
            try {
                buffer.append("appVerion=" + URLEncoder.encode(appVersion, "UTF-8") + ";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String AuthUser_AuthMAC = App.spLogin.getString("AuthUser_AuthMAC", null);
        if (AuthUser_AuthMAC != null) {
            try {
                buffer.append("AuthUser_AuthMAC=" + URLEncoder.encode(AuthUser_AuthMAC, "UTF-8") + ";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String appVer = App.spLogin.getString("appVersion", null);
        if (appVersion != null) {
            try {
                buffer.append("appVersion=" + URLEncoder.encode(appVer, "UTF-8") + ";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String requestTs = App.spLogin.getString("requestTs", null);
        if (requestTs != null) {
            try {
                buffer.append("requestTs=" + URLEncoder.encode(requestTs, "UTF-8") + ";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String signature = App.spLogin.getString("signature", null);
        if (signature != null) {
            try {
                buffer.append("signature=" + URLEncoder.encode(signature, "UTF-8") + ";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String deviceIds = App.spLogin.getString("deviceId", null);

        if (deviceIds != null) {
            try {
                buffer.append("deviceId=" + URLEncoder.encode(deviceIds, "UTF-8") + ";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String appKey = App.spLogin.getString("appKey", null);
        if (appKey != null) {
            try {
                buffer.append("appKey=" + URLEncoder.encode(appKey, "UTF-8") + ";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Drops the trailing ';' of the last pair; with no stored values the result is "".
        return buffer.length() > 0 ? buffer.substring(0, buffer.length() - 1) : "";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the lock taken in onResume.
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        // The join point is made before the try, so AppAspect is told in finally even if
        // super.onResume or the lock throws.
        JoinPoint joinPoint = Factory.makeJP(onResumePoint, this, this);
        try {
            super.onResume();
            wakeLock.acquire();
            // With reference counting, each acquire needs its own release; onResume and onPause
            // form that pair.
            wakeLock.setReferenceCounted(true);
        } finally {
            AppAspect.aspectOf().onActivityOnResumeAfter(joinPoint);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void hideCloseBtn() {
        browserFragment.hideCloseBtn();
    }

    @SuppressLint("HandlerLeak")
    private static class TimeHandler extends Handler {
        private WeakReference<BrowserActivity> mWref = null;

        TimeHandler(BrowserActivity activity) {
            mWref = new WeakReference<BrowserActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BrowserActivity activity = mWref.get();
            if (activity != null) {
                switch (msg.what) {
                    default:
                        activity.hideCloseBtn();
                        break;
                }
            }
        }
    }

 
    /** 按下back按键 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always goes to onBackPress, which returns true, so the system's own back
        // handling never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onBackPress();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Order matters: activity full-screen is undone first, then the fragment's full-screen custom
     * view, and only then does back move through history or close. Each branch returns true.
     */
    public boolean onBackPress() {
        if (browserFragment == null) {
            return true;
        }
        // Same restore steps as exitFullScreen: title bar, portrait orientation, window flags and
        // the stored flag.
        if (is_hActivity) {// 取消全屏
            browserFragment.showTitleBar();

            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            mPreferences.edit().putBoolean("fullScreen", false).commit();
            is_hActivity = false;
            return true;
        }
        if (browserFragment != null && browserFragment.isFullScreen()) {
            // 取消全屏
            browserFragment.hideCustomView();

            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            // Sets the app-wide reload flag once and resets the fragment's request so it is not
            // repeated.
            if(browserFragment.isBackToHistoryRefresh()){
                // 要求此页返回前一页时刷新， 此页点击返回时返回前一页并刷新
                ECloudApp.i().isReloadWebView = true;
                browserFragment.setBackToHistoryRefresh(false);
            }
            ECloudApp.i().isBack = true;
            // The bundled error page closes the activity instead of stepping back in history; the
            // home page closes it too.
            if (!browserFragment.isHomePage()) {
                if(browserFragment.getCurrentUrl().contains("file:///android_asset/error/lose.html")){
                    finishSelf();
                    browserFragment.pause();
                }else {
                    // 回退历史
                    browserFragment.goBackHistory();
                }
            } else {
                // 关闭Activity
                finishSelf();
                browserFragment.pause();
            }
        }

        return true;
    }

    /** 本Activity所要finish之前需要做的事情 */
    public void finishSelf() {
        if (browserFragment != null) {
            OaBrowserFragment.BrowserCookie browserCookie = browserFragment.getBrowserCookie();
            if (browserCookie != null && browserCookie.toStringVlaue() != null) {
                if (browserFragment.isCookieUpdate()) {
                    updateCookie(browserFragment.getBrowserCookie());
                }
            }
        }
        super.finish();
    }

    @Override
    public void finish() {
        // Any finish() call goes through finishSelf, so cookie changes are saved, and then the
        // fragment is paused.
        finishSelf();
        if (browserFragment != null) {
            browserFragment.pause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void enterFullScreen() { // 开启全屏
        // Marks activity-level full-screen and forces landscape; onBackPress and exitFullScreen
        // check this flag to undo it.
        is_hActivity = true;

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        mPreferences.edit().putBoolean("fullScreen", true).commit();
    }

    @Override
    public void exitFullScreen() {// 取消全屏
        // Does nothing unless enterFullScreen set the flag first.
        if (is_hActivity) {
            browserFragment.showTitleBar();
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            mPreferences.edit().putBoolean("fullScreen", false).commit();
            is_hActivity = false;
        }
    }

    /**
     * 二维码返回的结果
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventScanResult event){
        // 处理扫描后的结果，再传给相应的界面
        String filterClassName = "";
        String filterUrl = "";
        // With a null event both strings stay empty, so the channel check below fails and nothing
        // happens.
        if(event != null){
            filterClassName = event.channel;
        }
        if(event != null){
            filterUrl = event.qrResult;
        }

        // Only results tagged with the fragment's simple class name are handled here.
        if(OaBrowserFragment.class.getSimpleName().equals(filterClassName)){
            if(!TextUtils.isEmpty(filterUrl)){
                if(filterUrl.startsWith("http://") || filterUrl.startsWith("https://")){
                    //url
                    if(!filterUrl.startsWith("http://approval.example:39649/") && !filterUrl.startsWith("https://approval.example:39649/")) {
                        if (filterUrl.contains("por/lhdc_verify_qrcode.csp")) {
                            ECloudApp App = ECloudApp.i();
                            // Appends the current time in milliseconds and the login name. It also
                            // appends the login password, encoded by Encript with keySeg and then
                            // URL-encoded.
                            String mUserPw = App.getLoginInfo().getLoginPassword();
                            String mUserPhone = App.getLoginInfo().getLoginName();
                            long currentTime = System.currentTimeMillis();
                            String keySeg = "QRCODE_KEY_PLACEHOLDER";
                            mUserPw = Encript.encode(keySeg, mUserPw);
                            String appendString = "";
                            try {
                                appendString = "&third_timestamp=" + currentTime + "&third_name=" + mUserPhone + "&third_pwd=" + URLEncoder.encode(mUserPw, "UTF-8");
                                // Built directly rather than through toBrowserActivity, so no "?a"
                                // is added and the header extra holds the key's own value.
                                Intent intent = new Intent(context, BrowserActivity.class);
                                intent.putExtra(BrowserActivity.IS_SHOWHEAD, BrowserActivity.IS_SHOWHEAD); // 显示头
                                intent.putExtra(BrowserActivity.EXTRA_URL, filterUrl + appendString);
                                startActivity(intent);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            toBrowserActivity(this, filterUrl, false);
                        }


                    }else {
                        BrowserActivity.toBrowserActivity(this,filterUrl,false);
                    }
                }else if(filterUrl.contains(",")){
                    // Non-URL results containing a comma are handed to the fragment with their
                    // channel.
                    browserFragment.handlerScanResult(filterClassName,filterUrl);
                }else {
                    //异常码提示
                    if(scanErrorTip == null){
                        scanErrorTip = new ScanErrorTip(getString(R.string.scan_error_tip),"",filterUrl,this);
                    }

                    if(scanErrorTip.checkShowTip()){
                        scanErrorTip.showErrorTip();
                    }

                }

            }
        }
    }

    /**
     * Set to null in onDestroy so a later activity instance builds its own tip.
     */
    private ScanErrorTip scanErrorTip;

    public static void toBrowserActivity(Context context,String url,boolean isShowHead){
        if(TextUtils.isEmpty(url)){
            return;
        }
        if(!url.contains("?")){
            url+="?a";
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(BrowserActivity.TITLE_NAME, "");
        if (url.contains("VIEWSHOW_NOHEAD")) {
            intent.putExtra(BrowserActivity.IS_SHOWHEAD, "0");
        } else {
            intent.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
        }
        intent.putExtra(BrowserActivity.EXTRA_URL, StringUtils.repNull(url));
        context.startActivity(intent);
    }

    @BrowserCreateTrack
    private void onBrowserCreate(String appId){
        // Only reports to BrowserAspect; the appId passed in is the tracking name built in
        // onCreate.
        JoinPoint joinPoint = Factory.makeJP(onBrowserCreatePoint, this, this, appId);
        BrowserAspect.aspectOf().onBrowserActivityOnCreateBefore(joinPoint);

    }

    @BrowserDestroyTrack
    private void onBrowserDestroy(String appId){
        // Same as onBrowserCreate but for the destroy name built in onDestroy.
        JoinPoint joinPoint = Factory.makeJP(onBrowserDestroyPoint, this, this, appId);
        BrowserAspect.aspectOf().onBrowserActivityOnDestroyBefore(joinPoint);

    }

    /**
     * Built once in the static initializer and reused by every lifecycle call that makes a join
     * point.
     */
    private static JoinPoint.StaticPart onCreatePoint;
    private static JoinPoint.StaticPart onDestroyPoint;
    private static JoinPoint.StaticPart onResumePoint;
    private static JoinPoint.StaticPart onBrowserCreatePoint;
    private static JoinPoint.StaticPart onBrowserDestroyPoint;
    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Each signature gives the method's modifiers, name, declaring class, parameter types and
        // names, and return type, so the aspects see a description matching the real method.
        Factory factory = new Factory("BrowserActivity.java", BrowserActivity.class);
        onCreatePoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate",
                "com.calsalia.ecloud.ec.brower.BrowserActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 90);
        onDestroyPoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onDestroy",
                "com.calsalia.ecloud.ec.brower.BrowserActivity", "", "", "", "void"), 117);
        onResumePoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onResume",
                "com.calsalia.ecloud.ec.brower.BrowserActivity", "", "", "", "void"), 435);
        onBrowserCreatePoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onBrowserCreate",
                "com.calsalia.ecloud.ec.brower.BrowserActivity", "java.lang.String", "appId", "", "void"), 658);
        onBrowserDestroyPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onBrowserDestroy",
                "com.calsalia.ecloud.ec.brower.BrowserActivity", "java.lang.String", "appId", "", "void"), 662);
    }
}
