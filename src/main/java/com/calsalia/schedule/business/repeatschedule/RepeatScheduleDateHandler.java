/*
 * Expands a repeating schedule into the list of its occurrence start times. A Handler collects the
 * caller's list, the repeat window, the first start and the repeat type, and build passes them to
 * the private constructor. handle then validates them and fills that same list. For each type,
 * occurrence n is the first start plus n periods, not the previous occurrence plus one, and the
 * loop stops once TimeUtils.befor no longer holds against the repeat end.
 */
package com.calsalia.schedule.business.repeatschedule;

import android.support.annotation.NonNull;

import com.calsalia.basiclib.utils.time.TimeUtils;
import com.calsalia.schedule.util.StringUtils;

import java.util.List;

public class RepeatScheduleDateHandler {
    private final List<String> splitDateList;
    private final String repeatStartTime;
    private final String repeatEndTime;
    private final String scheduleStartTime;
    private final int repeatType;
    /**
     * Multiplier of the period for the current candidate. Every case sets it to 1 before looping,
     * and the week, two-week, month and year cases reset it again at the end.
     */
    private int index = 1;
    private String nextStartTime;

    private RepeatScheduleDateHandler(List<String> splitDateList, String repeatStartTime, String repeatEndTime, String scheduleStartTime, int repeatType) {
        this.splitDateList = splitDateList;
        this.repeatStartTime = repeatStartTime;
        this.repeatEndTime = repeatEndTime;
        this.repeatType = repeatType;
        this.scheduleStartTime = scheduleStartTime;

    }

    /**
     * Throws a RuntimeException when the list is null or any of the three times is empty; this
     * check happens here, not in build.
     */
    public List<String> handle() {
        if (this.splitDateList == null
                || StringUtils.isEmpty(this.repeatStartTime)
                || StringUtils.isEmpty(this.repeatEndTime)
                || StringUtils.isEmpty(this.scheduleStartTime)) {
            throw new RuntimeException("params can never be null.");
        }
        switch (repeatType) {
            // NO adds nothing, so the caller's list comes back as it was passed.
            case ScheduleRepeatType.NO:
                break;
            case ScheduleRepeatType.DAY:
                index = 1;
                // The first start is added without being compared to repeatStartTime; only later
                // candidates are filtered.
                splitDateList.add(scheduleStartTime);
                nextStartTime = TimeUtils.addDay(scheduleStartTime, 1);
                while (TimeUtils.befor(nextStartTime, repeatEndTime)) {
                    // Candidates that are not after the repeat start are skipped but still advance
                    // the index, so the sequence stays aligned to the first start.
                    if (TimeUtils.after(nextStartTime, repeatStartTime)) {
                        splitDateList.add(nextStartTime);
                    }
                    ++index;
                    // Example: with index 3 the candidate is the first start plus three days.
                    nextStartTime = TimeUtils.addDay(scheduleStartTime, index);
                }
                break;
            case ScheduleRepeatType.WEEK:
                index = 1;
                splitDateList.add(scheduleStartTime);
                nextStartTime = TimeUtils.addWeek(scheduleStartTime, 1);
                while (TimeUtils.befor(nextStartTime, repeatEndTime)) {
                    if (TimeUtils.after(nextStartTime, repeatStartTime)) {
                        splitDateList.add(nextStartTime);
                    }
                    ++index;
                    nextStartTime = TimeUtils.addWeek(scheduleStartTime, index);
                }
                nextStartTime = "";
                index = 1;
                break;
            case ScheduleRepeatType.TWO_WEEK:
                index = 1;
                splitDateList.add(scheduleStartTime);
                nextStartTime = TimeUtils.addWeek(scheduleStartTime, 2);
                while (TimeUtils.befor(nextStartTime, repeatEndTime)) {
                    if (TimeUtils.after(nextStartTime, repeatStartTime)) {
                        splitDateList.add(nextStartTime);
                    }
                    ++index;
                    // Two-week steps use an even number of weeks: index 1 gives 2 weeks, index 2
                    // gives 4, and index 3 gives 6.
                    nextStartTime = TimeUtils.addWeek(scheduleStartTime, 2 * index);
                }
                nextStartTime = "";
                index = 1;
                break;
            case ScheduleRepeatType.MONTH:
                index = 1;
                splitDateList.add(scheduleStartTime);
                nextStartTime = TimeUtils.addMonth(scheduleStartTime, 1);
                while (TimeUtils.befor(nextStartTime, repeatEndTime)) {
                    if (TimeUtils.after(nextStartTime, repeatStartTime)) {
                        splitDateList.add(nextStartTime);
                    }
                    ++index;
                    // Each month candidate is the first start plus index months, not the previous
                    // candidate plus one month.
                    nextStartTime = TimeUtils.addMonth(scheduleStartTime, (index));
                }
                nextStartTime = "";
                index = 1;
                break;
            case ScheduleRepeatType.YEAR:
                index = 1;
                splitDateList.add(scheduleStartTime);
                nextStartTime = TimeUtils.addYear(scheduleStartTime, 1);
                while (TimeUtils.befor(nextStartTime, repeatEndTime)) {
                    if (TimeUtils.after(nextStartTime, repeatStartTime)) {
                        splitDateList.add(nextStartTime);
                    }
                    ++index;
                    nextStartTime = TimeUtils.addYear(scheduleStartTime, index);
                }
                nextStartTime = "";
                index = 1;
                break;
        }
        // The returned list is the same one given to withDateList, now holding the added times.
        return splitDateList;
    }

    /**
     * Builder for the handler. Fields left unset stay null, and an unset repeatType stays 0, which
     * matches no case, so handle returns the list unchanged.
     */
    public static class Handler {
        private List<String> splitDateList;
        private String repeatStartTime;
        private String repeatEndTime;
        private String scheduleStartTime;
        private int repeatType;

        /**
         * The list is kept by reference, and handle appends to it.
         */
        public Handler withDateList(@NonNull List<String> splitDateList) {
            this.splitDateList = splitDateList;
            return this;
        }

        public Handler repeatStartTime(@NonNull String repeatStartTime) {

            this.repeatStartTime = repeatStartTime;
            return this;
        }

        public Handler repeatEndTime(@NonNull String repeatEndTime) {
            this.repeatEndTime = repeatEndTime;
            return this;
        }

        public Handler repeatType(@ScheduleRepeatType.Type int repeatType) {
            this.repeatType = repeatType;
            return this;
        }

        public Handler scheduleStartTime(@NonNull String scheduleStartTime) {
            this.scheduleStartTime = scheduleStartTime;
            return this;
        }

        public RepeatScheduleDateHandler build() {

            return new RepeatScheduleDateHandler(splitDateList, repeatStartTime, repeatEndTime, scheduleStartTime, repeatType);
        }
    }


}
