package com.calsalia.log.db;

public final class R {

    private R(){}

    public static final class string{

        public static final int log_memory = 2131820841;
        public static final int log_cpu = 2131820830;
        public static final int log_start_time = 2131820847;
        public static final int log_duration = 2131820834;
        public static final int log_end_name = 2131820835;
        public static final int log_crash_name = 2131820833;
        public static final int log_event_id = 2131820836;
        public static final int log_event_tag = 2131820837;
        public static final int log_crash_content = 2131820831;
        public static final int log_app_version = 2131820829;
        public static final int log_crash_info = 2131820832;
        public static final int log_app_key = 2131820827;
        public static final int log_model = 2131820842;
        public static final int log_platform = 2131820845;
        public static final int log_os_version = 2131820844;
        public static final int log_log_level = 2131820839;
        public static final int log_log_infos = 2131820838;
        public static final int log_log_type = 2131820840;
        public static final int network_type_none = 2131820955;
        public static final int network_type_2G;
        public static final int network_type_3G;
        public static final int network_type_4G;
        public static final int network_type_wifi;
        public static final int can_not_find_version_name;
        public static final int blank_space = 2131820597;
        public static final int log_app_key_android = 2131820828;
        public static final int log_platform_android = 2131820846;
        public static final int app_error_exit = 2131820591;
        public static final int app_name = 2131820592;
        public static final int log_network = 2131820843;
        public static final int log_user_info = 2131820848;

        static {
            can_not_find_version_name = 2131820614;
            network_type_2G = 2131820952;
            network_type_3G = 2131820953;
            network_type_4G = 2131820954;
            network_type_wifi = 2131820956;
        }

        private string(){
        }
    }
}
