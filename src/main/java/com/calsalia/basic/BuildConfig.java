package com.calsalia.basic;

/**
 * Build constants of the basic library. The values are those of a release build; only the server
 * selection (testEnv, Env) points at the test environment.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.calsalia.basic";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 19032103;
    public static final String VERSION_NAME = "1.0.0";
    /**
     * true selects the test servers (APIConstant.TEST_URL, ScheduleUrlConstants.BASE_URL).
     */
    public static final boolean testEnv = true;
    /**
     * Environment matched against BaseUrl.env(): 1 release, 2 test. Kept in step with testEnv.
     */
    public static final int Env = 2;
}
