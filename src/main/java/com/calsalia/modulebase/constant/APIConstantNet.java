package com.calsalia.modulebase.constant;

import android.util.Log;

import com.calsalia.basiclib.data.net.HostSetting;

/**
 * Implements APIConstant only to use its constants unqualified.
 */
public class APIConstantNet  implements APIConstant {
    public static String update_phone;
    public static String imAppServer; //聊天服务接口地址
    /**
     * Used only inside the static block to build base_head_icon.
     */
    private static String BASE_URL;
    public static String base_head_icon;
    public static String base_app_h5web_add;//跳转自定义网页的H5地址
    public static String app_details;//应用详情自定义H5地址
    public static String app_version;//应用中心跳转MOA APP更新自定义H5地址
    //工作圈详情地址
    public static String work_circle_url_detail;
    //工作圈发布地址
    public static String work_circle_url_pub;
    //工作圈评论地址
    public static String work_circle_url_comment;
    //工作圈回复地址
    public static String work_circle_url_reply;
    //上传诸葛的地址
    public static String zhuge_url;
    public static String zhuge_bakUrl;
    public static String miAppId;
    public static String miAppKey;

    static {
        // The log and the branch below run once, on the first access to any of these static
        // fields.
        Log.d("API", "TEST_URL:" + TEST_URL);
        if (TEST_URL) {

            update_phone = "https://portal-test.example:20003/#/verification-change";
            // Repeats the IM_APP_SERVER_TEST literal instead of referencing it, so the two must be
            // changed together.
            imAppServer = "http://203.0.113.21/api/";//测试地址
            BASE_URL = BASE_URL_TEST;
            // In test the head-image base is built on the main host, while release uses a separate
            // fixed host.
            base_head_icon = BASE_URL + "/longchat/app/v1/account/anon/headImg/";
            base_app_h5web_add = BASE_APP_H5WEB_ADD_TEST;
            app_details = "https://portal-test.example:20003/#/app-detail?appId=";
            app_version = "https://portal-test.example:20003/#/";
            work_circle_url_detail = "http://203.0.113.30:44509/worko/PAGE_WORK/desc.html?";
            work_circle_url_pub = "http://203.0.113.30:44509/worko/PAGE_WORK/pub.html";
            work_circle_url_comment = "http://203.0.113.30:44509/worko/PAGE_WORK/pub_pinglun.html?";
            work_circle_url_reply = "http://203.0.113.30:44509/worko/PAGE_WORK/pub_huifu.html?";
            zhuge_url = "https://data-test.example/APIPOOL/";
            zhuge_bakUrl = "https://data-test.example/APIPOOL/";
            // Both branches assign identical strings to miAppId and miAppKey, so TEST_URL does not
            // change them.
            miAppId = "YOUR_MI_APP_ID";
            miAppKey = "YOUR_MI_APP_KEY";

        } else {
            update_phone = "https://portal.example:20003/#/verification-change";
            // Repeats the IM_APP_SERVER_RELEASE literal, so a change there must be made here too.
            imAppServer = "http://203.0.113.20/api/";
            BASE_URL = BASE_URL_RELEASE;
            base_head_icon = "https://img.example/headImg/";
            base_app_h5web_add = BASE_APP_H5WEB_ADD_RELEASE;
            app_details = "https://portal.example:20003/#/app-detail?appId=";
            app_version = "https://portal.example:20003/#/";
            work_circle_url_detail = "https://circle.example:59651/worko-pre/PAGE_WORK/desc.html?";
            work_circle_url_pub = "https://circle.example:59651/worko-pre/PAGE_WORK/pub.html";
            work_circle_url_comment = "https://circle.example:59651/worko-pre/PAGE_WORK/pub_pinglun.html?";
            work_circle_url_reply = "https://circle.example:59651/worko-pre/PAGE_WORK/pub_huifu.html?";
            zhuge_url = "https://data.example/APIPOOL/";
            zhuge_bakUrl = "https://data.example/APIPOOL/";
            miAppId = "YOUR_MI_APP_ID";
            miAppKey = "YOUR_MI_APP_KEY";

        }
        // The ecloud.server setting points every address at another server, such as a stand-in.
        update_phone = HostSetting.apply(update_phone);
        // These rewrites run after either branch, so both environments get the same treatment. A
        // new URL field added above needs its own line in this list to be rewritten.
        imAppServer = HostSetting.apply(imAppServer);
        base_head_icon = HostSetting.apply(base_head_icon);
        base_app_h5web_add = HostSetting.apply(base_app_h5web_add);
        app_details = HostSetting.apply(app_details);
        app_version = HostSetting.apply(app_version);
        work_circle_url_detail = HostSetting.apply(work_circle_url_detail);
        work_circle_url_pub = HostSetting.apply(work_circle_url_pub);
        work_circle_url_comment = HostSetting.apply(work_circle_url_comment);
        work_circle_url_reply = HostSetting.apply(work_circle_url_reply);
        zhuge_url = HostSetting.apply(zhuge_url);
        // BASE_URL, miAppId and miAppKey are never passed through HostSetting. In test,
        // base_head_icon is rewritten as a whole string even though the BASE_URL it was built from
        // is not.
        zhuge_bakUrl = HostSetting.apply(zhuge_bakUrl);
    }

}
