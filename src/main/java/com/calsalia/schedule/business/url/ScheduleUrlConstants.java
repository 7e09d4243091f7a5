/*
 * Holds the page names and URL roots for the schedule web pages. BASE_URL starts as the outer
 * root. The static block then sets it once, when the class loads, to the local root for test
 * builds (BuildConfig.testEnv) or to the outer root otherwise.
 */
package com.calsalia.schedule.business.url;

import com.calsalia.basic.BuildConfig;

/**
 * component module 常量，静态不可变
 */

public final class ScheduleUrlConstants {

    public static final String TARGET_PAGE_DETAIL = "detailsNew.html";
    public static final String TARGET_PAGE_ADD = "add_new_new.html";
    public static final String TARGET_PAGE_MEUN = "accredit.html";

    public static final String OUTER_URL = "https://schedule-host.example:27264/";
    public static final String LOCAL_URL = "http://203.0.113.10:8010/";
    public static final String PROJECT_URI = "schedule-web/PAGE_SCHEDULE/";
    public static String BASE_URL = OUTER_URL;

    static {
        if (BuildConfig.testEnv) {
            /*测试环境*/
            BASE_URL = LOCAL_URL;
        } else {
            /*正式环境*/
            BASE_URL = OUTER_URL;
        }
    }
}
