package com.calsalia.ecloud;

public class Const {

    /** 登陆用户信息的 shared preference 文件名*/
    public static final String LOGIN_INFO_SP = "login_info";
    /** 浏览器存储文件名称 */
    public static final String SP_BROWSER_FILE_NAME = "browser";
    /** 浏览器 是否需要清除缓存 */
	public static final String SP_BROWSER_KEY_CLEAR_CACHE_BOOL = "clear_cache";
	
	//图片上传之前一些参数 
	public static final String SIGNATURE = "signature";//用户签名
	/**
	 * These strings are used as keys, so changing a value breaks lookups of data stored or sent
	 * under the old key.
	 */
	public static final String REQUEST_TS = "requestTs";//当前时间
	public static final String APPKEY = "appKey";//签名标示
	public static final String USER_ID = "userId";//用户ID
	public static final String VID = "vid";
	public static final String APP_VERSION = "appVersion";//版本
	public static final String DEVID = "deviceId";
	
	//AuthenticationManager 数据库查询
	public static final String AuthNum = "AuthUser_AuthNum";//唯一标识
	public static final String AuthMAC = "AuthUser_AuthMAC";//mac地址
	
	/**
	 * The ids are strings, so compare them with equals.
	 */
	public static final String CSMS_ID = "110";//CSMSid
	public static final String MAIL_STR = "邮件";//邮件名称-推送使用
	public static final String MAIL_ID = "102";//邮件id
	

    //notification相关定义
    public final static int NOTIFICATION_ID_ICON = 0x010000;

}
