/*
 * Integer codes 1 to 6 for how a schedule repeats. The source-retained IntDef lets lint check that
 * annotated int arguments, such as Handler.repeatType, use only these codes.
 */
package com.calsalia.schedule.business.repeatschedule;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ScheduleRepeatType {
    public static final int NO = 1;
    public static final int DAY = 2;
    public static final int WEEK = 3;
    public static final int TWO_WEEK = 4;
    public static final int MONTH = 5;
    public static final int YEAR = 6;

    @IntDef({NO, DAY, WEEK, TWO_WEEK, MONTH, YEAR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {

    }
}
