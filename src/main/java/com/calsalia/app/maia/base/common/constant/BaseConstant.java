/*
 * Groups constants shared across modules: route paths for services and pages, key names for page
 * parameters and meta-data entries, a request code, and a wildcard degrade path.
 */
package com.calsalia.app.maia.base.common.constant;

public class BaseConstant {

    /**
     * Service route strings; each begins with a different first segment (statistics, feedback,
     * jsbridge, http).
     */
    public static class ServicePath {
        public static final String SERVICE_STATISTICS = "/maia_statistics/service/statistics";
        public static final String SERVICE_FEED_BACK = "/maia_feedback/service/feedback";
        public static final String SERVICE_JSBRIDGE = "/maia_jsbridge/service/jsbridge";
        public static final String SERVICE_HTTP = "/maia_http/service/http";
    }

    /**
     * Page route strings; the web view path starts with /maia while the bridge and feedback pages
     * share the first segment of their own service.
     */
    public static class PagePath {
        public static final String PAGE_WEBVIEW = "/maia/page/webview";
        public static final String PAGE_JS_BRIDGE = "/maia_jsbridge/page/jsbridge";
        public static final String PAGE_X5_BRIDGE = "/maia_jsbridge/page/X5bridge";
        public static final String PAGE_FEEDBACK = "/maia_feedback/page/feedback";
    }

    /**
     * Page parameter key names; each value carries the page_param_ prefix, which keeps them
     * distinct from other keys in the same map.
     */
    public static class PageParam {
        public static final String URL = "page_param_url";
        public static final String TITLE = "page_param_title";
        public static final String GUIDE_URL = "page_param_guide_url";
        public static final String SHOW_TITLE = "page_param_show_title";
        public static final String SHOW_PROGRESS = "page_param_show_progress";
        public static final String SHOW_GUIDE_BUTTON = "page_param_show_guide_button";
    }

    public static class MetaDataParam {
        public static final String FEEDBACK_ITSM_SYSID = "MAIA_FEEDBACK_SYSID";
        public static final String FEEDBACK_ITSM_HOST = "MAIA_FEEDBACK_HOST";
        public static final String FEEDBACK_STATISTICS_ENVIRONMENT = "MAIA_STATISTICS_ENV";
        public static final String FEEDBACK_STATISTICS_CHANNEL = "MAIA_STATISTICS_CHANNEL";
        public static final String FEEDBACK_STATISTICS_APP_KEY = "MAIA_STATISTICS_APP_KEY";
        public static final String DATABASE_DAO_PACKAGE = "MAIA_DATABASE_DAO_PACKAGE";
    }

    /**
     * Request code that PermissionProvider passes to startActivityForResult when it opens the
     * settings screen; 0xA001 is 40961, which fits in the low 16 bits that FragmentActivity
     * accepts for request codes.
     */
    public static class RequestCodeConstant {
        public static final int REQUEST_PERMISSION_SETTING = 0xA001;
    }

    /**
     * Wildcard pattern matching every route under the /maia_app prefix.
     */
    public static final String DEGRADE_PATH = "/maia_app/*";
}
