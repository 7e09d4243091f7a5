package com.calsalia.workbench.entity;

/**
 * 会议确认的返回数据；调用方只看返回码，不读其中字段
 */
public class WorkBenchMeetingComfirmEntity {
}
