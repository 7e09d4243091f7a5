package com.calsalia.modulebase.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.basiclib.base.ActivityManager;
import com.calsalia.basiclib.review.utils.EncodeUtils;
import com.calsalia.basiclib.utils.DeviceInfoUtils;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.modulebase.maia.browser.MaiaBrowserProvider;
import com.calsalia.modulebase.maia.browser.UrlWhiteListManager;

import java.util.HashMap;
import java.util.Map;

public class SchemeUtil {

    /**
     * Used as the extra key for the header flag, so the browser page reads the flag under the key
     * "1"; the three-argument overload also passes "1" as its value.
     */
    private static final String IS_SHOWHEAD = "1";// 是否显示H5头部是否显示

    private final static String LFLX_WEB = "lflx://web";

    private static final String EXTRA_URL = "url";// 网页地址
    //网页头部标题
    private static final String TITLE_NAME = "titlename";

    /**
     * Keys are compared case-insensitively against the scheme part before the first "?", and the
     * full URI is forwarded as the "scheme" extra.
     */
    private static final Map<String, String> schemeUriOfActivityPath = new HashMap<>();

    static {
        schemeUriOfActivityPath.put("lflx://web", ARouterPath.ROUTER_BROWSER_ACTIVITY_URL);
        schemeUriOfActivityPath.put("lflx://main", ARouterPath.ROUTER_HOME_ACTIVITY_URL);
        schemeUriOfActivityPath.put("lflx://login", ARouterPath.ROUTER_LOGIN_ACTIVITY_URL);
        schemeUriOfActivityPath.put("lflx://switch_login", ARouterPath.ROUTER_SWITCH_ACCOUNT_ACTIVITY_URL);
        schemeUriOfActivityPath.put("lflx://schedule", ARouterPath.ROUTER_SCHEDULE_ACTIVITY_URL);
        schemeUriOfActivityPath.put("lflx://binding", ARouterPath.ROUTER_DEVICE_BINDING_ACTIVITY_URL);
    }

    private static void openSchemeUri(Context context, String schemeUri, boolean isFromMessageService) {
        if (!StringUtils.isNull(schemeUri)) {
            try {
                // The login and switch checks inside the loop do not depend on key, so they return
                // on the first iteration when that page is already the top activity.
                for (String key : schemeUriOfActivityPath.keySet()) {

                    if ("lflx://login".equals(schemeUri)) {
                        Activity actv = ActivityManager.getActivityManager().getTop();
                        if(actv != null && (actv.getClass().getSimpleName().equals("LoginActivity"))){
                            return;
                        }
                    }
                    if ("lflx://switch_login".equals(schemeUri)) {
                        Activity actv = ActivityManager.getActivityManager().getTop();
                        if(actv != null && (actv.getClass().getSimpleName().equals("SwitchAccountActivity"))){
                            return;
                        }
                    }

                    if (key.equalsIgnoreCase(schemeUri.split("\\?")[0]) && !schemeUri.contains("?url=")) {

                        String activityPath = schemeUriOfActivityPath.get(key);

                         // The whole URI, query included, goes along as "scheme" so the target can
                         // read its parameters.
                         Postcard postcard = ARouter.getInstance().build(activityPath).withString("scheme", schemeUri);

                        if ("lflx://login".equals(schemeUri) || "lflx://switch_login".equals(schemeUri)) {
                            postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }

                        postcard.navigation();

                        return;
                    }
                }

                if(schemeUri.startsWith("lflx://web?url=")){
                    String url = schemeUri.replace("lflx://web?url=","");
                    ARouter.getInstance().build(ARouterPath.ROUTER_BROWSER_ACTIVITY_URL).withString(EXTRA_URL,url).navigation();
                    return;
                }

                // 走OA的provider打开
                if(schemeUri.startsWith("lflx://browser?url=")){

                    String homePath = schemeUri.replace("lflx://browser?url=","");

                    // The stripped address passes through UrlWhiteListManager.appendToken and is
                    // opened by the MaiaBrowserProvider service bound to the top activity; when
                    // there is no top activity, nothing opens.
                    String redirectUrl = UrlWhiteListManager.instance().appendToken(homePath);

                    Activity actv = ActivityManager.getActivityManager().getTop();
                    if (actv != null) {

                        ARouter.getInstance().navigation(MaiaBrowserProvider.class).instance(actv).openPage(redirectUrl);
                    }
                    return;
                }

                // 绑定：在url后追加设备uuid，再走browser打开
                if (schemeUri.startsWith("lflx://binding")) {
                    String uuid = DeviceInfoUtils.getUUID(context);
                    String url = schemeUri.substring(schemeUri.indexOf("=") + 1);
                    url = EncodeUtils.urlDecode(url);
                    url = url + "&uuid=" + uuid;
                    url = EncodeUtils.urlEncode(url);

                    SchemeUtil.openSchemeUri(context, "lflx://browser?url=" + url, true);
                    return;
                }

                System.out.println("schemeUri:" + schemeUri);

                // This is the fallback for schemes that match nothing above; if no app handles the
                // intent, startActivity throws and the catch below prints it.
                Uri uri = Uri.parse(schemeUri);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if ("lflx://login".equals(schemeUri) || "lflx://switch_login".equals(schemeUri)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                context.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开B、C URI，包括内置http和其他三方URI
     *
     * @param context 上下文对象
     * @param uri       b、c的uri
     * @param titleName 标题
     * @param isShowHead 标识是否显示web顶部
     * @param isFromMessageService 是否从消息内容跳转过来
     */
    public static void openCommonURI(Context context, String uri, String titleName, String isShowHead, boolean isFromMessageService) {
        // The prefix check ignores case; when StringUtils.isNull reports the uri as empty, neither
        // branch runs.
        if (!StringUtils.isNull(uri)
                && (uri.toLowerCase()
                .startsWith("http://") || uri.toLowerCase()
                .startsWith("https://"))) {
            ARouter.getInstance().build(ARouterPath.ROUTER_BROWSER_ACTIVITY_URL)
                    .withString(EXTRA_URL, uri)
                    .withString(TITLE_NAME, StringUtils.repNull(titleName))
                    .withString(IS_SHOWHEAD, isShowHead)
                    .navigation();
        } else if (!StringUtils.isNull(uri)) {
            openSchemeUri(context, uri, isFromMessageService);
        }

    }
    /**
     * With preventLoadSelf, the call is dropped when the top activity's simple class name is
     * "BrowserActivity"; otherwise it behaves like the five-argument overload.
     */
    public static void openCommonURI(Context context, String uri, String titleName, String isShowHead, boolean isFromMessageService, boolean preventLoadSelf) {
        if (preventLoadSelf) {
            Activity actv = ActivityManager.getActivityManager().getTop();
            if(actv != null && (actv.getClass().getSimpleName().equals("BrowserActivity"))){
                return;
            }
        }

        if (!StringUtils.isNull(uri)
                && (uri.toLowerCase()
                .startsWith("http://") || uri.toLowerCase()
                .startsWith("https://"))) {
            ARouter.getInstance().build(ARouterPath.ROUTER_BROWSER_ACTIVITY_URL)
                    .withString(EXTRA_URL, uri)
                    .withString(TITLE_NAME, StringUtils.repNull(titleName))
                    .withString(IS_SHOWHEAD, isShowHead)
                    .navigation();
        } else if (!StringUtils.isNull(uri)) {
            openSchemeUri(context, uri, isFromMessageService);
        }

    }

    /**
     * @param isFromMessageService 是否从消息内容跳转过来
     */
    public static void openCommonURI(Context context, String uri, boolean isFromMessageService) {
        // Defaults to an empty title and the header flag value "1".
        openCommonURI(context, uri, "", "1",isFromMessageService);
    }
}
