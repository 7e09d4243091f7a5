/*
 * Holds string keys shared across the app, grouped by page. Every field is implicitly public
 * static final, and each one built from HEAD by concatenation is still a compile-time constant, so
 * the compiler copies its value into calling classes; changing a value means recompiling those
 * callers too. Some keys carry the HEAD prefix, others are bare names, and a few end in an
 * underscore.
 */
package com.calsalia.ecloud.aspect;

/**
 * Constants
 *
 */
public interface TrackConstants {
    /**
     * Prefix joined to many keys below; for example LOGIN_CLICK becomes LX_ANDROID_LOGIN_CLICK.
     * Editing it renames every prefixed key at once.
     */
    String HEAD = "LX_ANDROID_";
    /**
     * Not joined to any key declared here, unlike HEAD.
     */
    String APP_APPNAME = "APP_";

    /*------ 所有页面 start -----*/

    String LOGIN_CLICK = HEAD + "LOGIN_CLICK";
    String MOMENT_CLICK = HEAD + "MOMENT_CLICK";
    String VOICE_CLICK = HEAD + "VOICE_CLICK";
    /**
     * Unlike its neighbours this key ends in an underscore, so a suffix joined to it stays
     * separated; appending 2 gives LX_ANDROID_EMOTICON_CLICK_2.
     */
    String EMOTICON_CLICK = HEAD + "EMOTICON_CLICK_";
    String SESSION_MORE_CLICK = HEAD + "SESSION_MORE_CLICK";
    String USER_INFO_CLICK = HEAD + "USER_INFO_CLICK";
    String TAKE_PHOTO_CLICK = HEAD + "TAKE_PHOTO_CLICK";
    String SELECT_PIC_CLICK = HEAD + "SELECT_PIC_CLICK";
    /**
     * CLICK and DURATION keys come in pairs for several features, such as SELECT_PIC, SEARCH,
     * SHARK, SEARCH_MORE and SCAN; each pair shares a stem but has distinct values.
     */
    String SELECT_PIC_DURATION = HEAD + "SELECT_PIC_DURATION";
    String SELECT_CONTACT_DURATION = HEAD + "SELECT_CONTACT_DURATION";
    String SEARCH_CLICK = HEAD + "SEARCH_CLICK";
    String SEARCH_DURATION = HEAD + "SEARCH_DURATION";
    String SHARK_CLICK = HEAD + "SHARK_CLICK";
    String SHARK_DURATION = HEAD + "SHARK_DURATION";
    String CONTACT_MORE_CLICK = HEAD + "CONTACT_MORE_CLICK";
    String GROUP_CHAT_CLICK = HEAD + "GROUP_CHAT_CLICK";
    String COM_CONTACT_CLICK = HEAD + "COM_CONTACT_CLICK";
    String ME_GROUP_CLICK = HEAD + "ME_GROUP_CLICK";
    String FEED_BACK_CLICK = HEAD + "FEED_BACK_CLICK";
    String BIRTHDAY_REMIND_CLICK = HEAD + "BIRTHDAY_REMIND_CLICK";
    String SETTING_CLICK = HEAD + "SETTING_CLICK";
    String LOG_CLICK = HEAD + "LOG_CLICK";
    String SEARCH_MORE_CLICK = HEAD + "SEARCH_MORE_CLICK";
    String SEARCH_MORE_DURATION = HEAD + "SEARCH_MORE_DURATION";
    String SCAN_CLICK = HEAD + "SCAN_CLICK";
    String SCAN_DURATION = HEAD + "SCAN_DURATION";
    String ALL_READ_CLICK = HEAD + "ALL_READ_CLICK";
    /*------ 所有页面 end -----*/

    /*------ 工作台 start -----*/
    String WORKCIRCLE = "WORKCIRCLE";
    String APPCENTER = "APPCENTER";
    String QUICKENTRY = "QUICKENTRY";
    String EXITAPP = "EXITAPP";
    String BANNER_BANNER_URL = "BANNER";
    String MY_SPACE_PAGE = "MY_SPACE_PAGE";
    /**
     * APP_DURATION and the keys after it in the workbench block use HEAD, unlike the six keys
     * above.
     */
    String APP_DURATION = HEAD + "APP_DURATION";
    String ORGANIZATION_CLICK = HEAD + "ORGANIZATION_CLICK";
    /**
     * The three LAPP keys end in an underscore, like EMOTICON_CLICK, leaving room for an appended
     * suffix.
     */
    String LAPP_RENDER_DURATION = HEAD + "LAPP_RENDER_DURATION_";
    String LAPP_DURATION = HEAD + "LAPP_DURATION_";
    String LAPP_CLICK = HEAD + "LAPP_CLICK_";
    String BILL_CLICK = HEAD + "BILL_CLICK";
    String RECEIPT_CLICK = HEAD + "RECEIPT_CLICK";
    String MEETING_CLICK = HEAD + "MEETING_CLICK";
    String SLIDES_SHOW_CLICK = HEAD + "SLIDES_SHOW_CLICK";
    String WORK_PLATFORM_MORE_CLICK = HEAD + "WORK_PLATFORM_MORE_CLICK";
    /*------ 工作台 end -----*/

    /*------ 应用中心 start -----*/
    String CANREFRESHPAGE = "CANREFRESHPAGE";
    String RELOADPAGEDO = "RELOADPAGEDO";
    String CHANGEDIRECTION = "CHANGEDIRECTION";
    String SETTINGS = "SETTINGS";
    String PREVIEWIMAGE = "PREVIEWIMAGE";
    String CHOOSEIMAGE = "CHOOSEIMAGE";
    String UPLOADIMAGE = "UPLOADIMAGE";
    String DOWNLOADIMAGE = "DOWNLOADIMAGE";
    String PREVIEWPIC = "PREVIEWPIC";
    String BACK2HISTORY = "BACK2HISTORY";
    String BACK2HISTORYANDDO = "BACK2HISTORYANDDO";
    String BACK2HISTORYANDREFRESH = "BACK2HISTORYANDREFRESH";
    String BACK2HOME = "BACK2HOME";
    String RESETTITLEBAR = "RESETTITLEBAR";
    String PAUSEORPLAYMUSIC = "PAUSEORPLAYMUSIC";
    String PLAYMUSIC = "PLAYMUSIC";
    String TOWEIXINPAY = "TOWEIXINPAY";
    String USERINFO = "USERINFO";
    String GETUSERINFO = "GETUSERINFO";
    String CAPTURE = "CAPTURE";
    String STARTVIDEO = "STARTVIDEO";
    String REFRESHLOCALSCHEDULEDATA = "REFRESHLOCALSCHEDULEDATA";
    String GETSYSTEMSCHEDULE = "GETSYSTEMSCHEDULE";
    String GETRECOGNISETEXTRESULT = "GETRECOGNISETEXTRESULT";
    String JUMPLOGIN = "JUMPLOGIN";
    String GETAPPNOTIFICATIONSTATE = "GETAPPNOTIFICATIONSTATE";
    String SETAPPNOTIFICATIONSTATE = "SETAPPNOTIFICATIONSTATE";
    String REFRESHTOKEN = "REFRESHTOKEN";
    String SHARETOLONGFOR = "SHARETOLONGFOR";
    String SCANQRCODE = "SCANQRCODE";
    String OPENECLICK = "OPENECLICK";
    String SELECTCONTACTS = "SELECTCONTACTS";
    String DOWNLOADVOICE = "DOWNLOADVOICE";
    String UPLOADVOICE = "UPLOADVOICE";
    String OPENAPPCENTER = "OPENAPPCENTER";
    String OPENOTHERAPP = "OPENOTHERAPP";
    String TAKEPIC = "TAKEPIC";
    String CLEARCURRENTPAGECASH = "CLEARCURRENTPAGECASH";
    String SELECTGROUP = "SELECTGROUP";
    String CURRENTLOCATION = "CURRENTLOCATION";

    /*------ 应用中心 end -----*/

    /*------ 聊天 start -----*/
    String FILE_CLICK = HEAD + "FILE_CLICK";
    String FILE_DURATION = HEAD + "FILE_DURATION";

    String SMALL_VIDEO_CLICK = HEAD + "SMALL_VIDEO_CLICK";
    String SMALL_VIDEO_DURATION = HEAD + "SMALL_VIDEO_DURATION";

    /**
     * SCAN and SCAN_C further down are separate values, and neither equals the HEAD-prefixed
     * SCAN_CLICK.
     */
    String SCAN = "SCAN";
    String CHAT_DURATION = HEAD + "CHAT_DURATION";
    String CHAT_SETTINGS = "CHAT_SETTINGS";
    /**
     * GRUOP_NOTICE and GROUP_NOTICE in the group-chat block hold different strings, so each
     * matches only its own spelling.
     */
    String GRUOP_NOTICE = "GRUOP_NOTICE";
    String MODIFY_AVATOR = "MODIFY_AVATOR";
    String NIKENAME = "NIKENAME";

    //API
    String USERINFO_CHAT = "USERINFO_CHAT";
    String USERINFO_AVATOR = "USERINFO_AVATOR";
    String USERINFO_PHONE = "USERINFO_PHONE";
    String USERINFO_MY_COIN = "USERINFO_MY_COIN";
    String USERINFO_MY_WKC = "USERINFO_MY_WKC";
    String USERINFO_MAIL = "USERINFO_MAIL";

    //单聊
    String CHAT = "CHAT";
    String CHAT_IMAGE = "CHAT_IMAGE";
    String CHAT_FILE = "CHAT_FILE";
    String CHAT_SEARCH = "CHAT_SEARCH";

    //群聊
    String GROUP_SEARCH = "GROUP_SEARCH";
    String GROUP_CHAT = "GROUP_CHAT";
    String GROUP_IMAGE = "GROUP_IMAGE";
    String GROUP_FILE = "GROUP_FILE";
    String GROUP_MEMBERS = "GROUP_MEMBERS";
    String GROUP_SETTINGS = "GROUP_SETTINGS";
    String GROUP_NOTICE = "GROUP_NOTICE";
    String GROUP_MANAGEMENT = "GROUP_MANAGEMENT";
    String REMOVE_MEMBER = "REMOVE_MEMBER";
    String ADD_MEMBER = "ADD_MEMBER";
    String GROUP_NAME = "GROUP_NAME";
    String STICKY_TOP = "STICKY_TOP";
    String MUTE_ALL = "MUTE_ALL";
    String MUTE_NOTIF = "MUTE_NOTIF";
    String CLEAR_HISTORY = "CLEAR_HISTORY";
    String DISMISS_GROUP = "DISMISS_GROUP";

    //推送
    String WKB_PLUS = "WKB_PLUS";
    String WKC_REWARD = "WKC_REWARD";
    String WKC_POST = "WKC_POST";
    String WKC_COMMENT = "WKC_COMMENT";
    String WKC_UPVOTE = "WKC_UPVOTE";
    String APP_EDIT = "APP_EDIT";
    String APP_EVAL = "APP_EVAL";
    String WKB_JOIN_MEETING = "WKB_JOIN_MEETING";
    String WKB_NOT_JOIN_MEETING = "WKB_NOT_JOIN_MEETING";
    String WKB_NOTIF = "WKB_NOTIF";
    String WKC_FORWARD = "WKC_FORWARD";
    /*------ 聊天 end -----*/

    /*------ WorkCircle start -----*/
    String SEND_LONG_BI_CLICK = HEAD + "SEND_LONG_BI_CLICK";
    String LONG_BI_CLICK = HEAD + "LONG_BI_CLICK";

    /*------ WorkCircle end -----*/

    /*------ 个人信息 start -----*/
    String REMOVE_MEMBER_C = "REMOVE_MEMBER_C";
    String FAVO_GROUP_C = "FAVO_GROUP_C";
    String SCAN_C = "SCAN_C";
    /**
     * The two DURATION keys here use HEAD, while the _C keys above them do not.
     */
    String SETTING_DURATION = HEAD + "SETTING_DURATION";
    String LOGIN_DURATION = HEAD + "LOGIN_DURATION";
    /*------ 个人信息 end -----*/

    /*------ 应用中心 start -----*/
    String MY_DP = "MY_DP";
    String FAVO_APP = "FAVO_APP";
    String FAVO_CONTACT = "FAVO_CONTACT";
    String FAVO_GROUP = "FAVO_GROUP";
    String NOTIFICATIONS = "NOTIFICATIONS";
    String CLEAR_CACHE = "CLEAR_CACHE";
    String REFRESH_CONTACT = "REFRESH_CONTACT";
    String SAVE_CONTCTS = "SAVE_CONTCTS";
    String SYNC = "SYNC";
    String SEARCH_ALL = "SEARCH_ALL";
    String SEARCH_MEMBER = "SEARCH_MEMBER";
    String SEARCH_POSITION = "SEARCH_POSITION";
    String WORKBENCH_ADD_SCHEDULE = "WORKBENCH_ADD_SCHEDULE";
    String ORG_PAGE = "ORG_PAGE";
    String SHOW_APP_DETAIL = "SHOW_APP_DETAIL";
    String SEARCH_ORG = "SEARCH_ORG";
    String PICK_MEMBER = "PICK_MEMBER";
    String APPCENTER_LIST = "APPCENTER_LIST";
    String OLD_HISTORY = "OLD_HISTORY";
    /**
     * The only HEAD-prefixed key in this block.
     */
    String SECRETARY_CLICK = HEAD + "SECRETARY_CLICK";
    /**
     * These two values are lowercase while their field names are uppercase, so a case-sensitive
     * match needs the lowercase form.
     */
    String GUIDEPAGE_STAYTIME = "guidepage_staytime";
    String FUNCTION_GUIDE = "function_guide";
    String MY_USERINFO = "MY_USERINFO";
    /*------ 应用中心 end -----*/

}
