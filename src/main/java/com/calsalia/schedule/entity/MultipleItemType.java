/*
 * Int codes for list item kinds: -1 for no type at all, and 0 to 6 for kinds of schedule entry
 * such as meeting, flight, ticket or team.
 */
package com.calsalia.schedule.entity;

/**
 * Holds only static constants, and each value is distinct, so a switch on them stays unambiguous.
 */
public final class MultipleItemType {
    // 定义itemType的常量值
    public static final int MULTIPLE_ITEM_TYPE_NONE = -1;                //默认(无)

    //日程种类
    public static final int MULTIPLE_ITEM_SCHEDULE_NONE = 0;            //默认(无)条目
    public static final int MULTIPLE_ITEM_SCHEDULE_NORMAL = 1;          //普通条目(无)
    public static final int MULTIPLE_ITEM_SCHEDULE_MEETING = 2;         //会议条目 会议邀约
    public static final int MULTIPLE_ITEM_SCHEDULE_FLIGHT = 3;          //航班条目
    public static final int MULTIPLE_ITEM_SCHEDULE_TICKET = 4;          //车票条目
    public static final int MULTIPLE_ITEM_SCHEDULE_TEAM   = 5;          //团队条目(无)
    public static final int MULTIPLE_ITEM_SCHEDULE_ORIGINAL = 6;        //原生日程
}
