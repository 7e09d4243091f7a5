/*
 * Application class for the schedule app; it adds nothing to BaseApplication.
 */
package com.calsalia.schedule;

import com.calsalia.basiclib.base.BaseApplication;

public class ScheduleApp extends BaseApplication {
}
