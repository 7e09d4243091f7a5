package com.calsalia.ecloud.api;

/**
 * 现场订单确认
 */

public class ConstantsEvent {
    /** 点击空看图预览按钮 **/
    public static final String EVENT_1001 = "1001";
    /** 点击主价单 **/
    public static final String EVENT_1002 = "1002";
    /** 点击面积单 **/
    public static final String EVENT_1003 = "1003";
    /** 点击其他费用弹出层 **/
    public static final String EVENT_1004 = "1004";
    /** 点击生成待确认价单按钮 **/
    public static final String EVENT_1005 = "1005";
    /** 点击修改按钮 **/
    public static final String EVENT_1006 = "1006";
    /** 点击完成按钮 **/
    public static final String EVENT_1007 = "1007";
    /** 进入修改现场确认页面 **/
    public static final String EVENT_1008 = "1008";
    /** 点击弹出层的保存按钮 **/
    public static final String EVENT_1009 = "1009";
    /** 点击弹出层的取消按钮 **/
    public static final String EVENT_1010 = "1010";
    /** 点击入口关闭按钮 **/
    public static final String EVENT_1011 = "1011";
    /** 点击坐标 **/
    public static final String EVENT_1012 = "1012";
}
