/*
 * Compile-time URL constants, each service with a TEST and a RELEASE variant, plus the TEST_URL
 * flag that decides which side APIConstantNet uses. Most service bases alias BASE_URL_TEST or
 * BASE_URL_RELEASE, so changing those two moves them all together. The schedule and IM server
 * entries hold their own literals and do not follow. The H5 redirect and work-circle bases append
 * fixed paths to the shared host.
 */
package com.calsalia.modulebase.constant;

import com.calsalia.basic.BuildConfig;

public interface APIConstant {
    /**
     * Read once by APIConstantNet's static block, so the environment is fixed for the life of the
     * process.
     */
    boolean TEST_URL = BuildConfig.testEnv; // 切换测试环境

    String BASE_URL_TEST = "https://chat-test.example:20001";
    String BASE_URL_RELEASE = "https://chat.example:20001";

    String BASE_LOGIN_URL_TEST = BASE_URL_TEST;
    String BASE_LOGIN_URL_RELEASE = BASE_URL_RELEASE;

    String BASE_REFRESHTOKEN_URL_TEST = BASE_URL_TEST;
    String BASE_REFRESHTOKEN_URL_RELEASE = BASE_URL_RELEASE;

    String BASE_APP_CENTER_URL_TEST = BASE_URL_TEST;
    String BASE_APP_CENTER_URL_RELEASE = BASE_URL_RELEASE;

    /**
     * Ends in url=, so callers append the target address directly to this string.
     */
    String BASE_APP_H5WEB_ADD_TEST = BASE_APP_CENTER_URL_TEST + "/longchat/app/v1/appplat/redirect/urlRedirect?url=";
    String BASE_APP_H5WEB_ADD_RELEASE = BASE_APP_CENTER_URL_RELEASE + "/longchat/app/v1/appplat/redirect/urlRedirect?url=";

    String BASE_USERCENTER_URL_TEST = BASE_URL_TEST;
    String BASE_USERCENTER_URL_RELEASE = BASE_URL_RELEASE;

    String BASE_CONTACT_URL_TEST = BASE_URL_TEST;
    String BASE_CONTACT_URL_RELEASE = BASE_URL_RELEASE;

    String BASE_SHAKE_URL_TEST = BASE_URL_TEST;
    String BASE_SHAKE_URL_RELEASE = BASE_URL_RELEASE;

    String BASE_SCAN_URL_TEST = BASE_URL_TEST;
    String BASE_SCAN_URL_RELEASE = BASE_URL_RELEASE;

    String BASE_UPGRADE_URL_TEST = BASE_URL_TEST;
    String BASE_UPGRADE_URL_RELEASE = BASE_URL_RELEASE;

    String BASE_CIRCLE_URL_TEST = BASE_URL_TEST;
    String BASE_CIRCLE_URL_RELEASE = BASE_URL_RELEASE;

    /**
     * Ends in a slash, so a file name can be appended directly.
     */
    String BASE_WORK_CIRCLE_URL_TEST = BASE_URL_TEST + "/longchat/app/v1/account/anon/files/";
    String BASE_WORK_CIRCLE_URL_RELEASE = BASE_URL_RELEASE + "/longchat/app/v1/account/anon/files/";

    String BASE_MESSAGE_URL_TEST = BASE_URL_TEST;
    String BASE_MESSAGE_URL_RELEASE = BASE_URL_RELEASE;

    String BASE_SCHEDULE_URL_TEST = "http://203.0.113.10:8010";
    String BASE_SCHEDULE_URL_RELEASE = "https://approval.example:27264";

    String BASE_WORK_BENCH_URL_TEST = BASE_URL_TEST;
    String BASE_WORK_BENCH_URL_RELEASE = BASE_URL_RELEASE;
    //测试地址
    String IM_APP_SERVER_TEST = "http://203.0.113.21/api/";
    String IM_APP_SERVER_RELEASE = "http://203.0.113.20/api/";

}
