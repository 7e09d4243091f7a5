/*
 * Central table of ARouter path strings, so that callers and the scheme table in SchemeUtil name
 * pages through constants rather than literals. Interface fields are implicitly public static
 * final. A path resolves only if a page registers exactly the same string with ARouter. ARouter
 * takes the first path segment as the route group by default, so paths sharing a first segment
 * fall into the same group.
 */
package com.calsalia.modulebase.router;

/**
 * Holds only constants and has no methods, so adding a page means adding a field here that matches
 * that page's registered path.
 */
public interface ARouterPath {

    //首页
    String ROUTER_HOME_ACTIVITY_URL = "/longfor/main/HomeActivity";
    //欢迎页
    String ROUTER_WELCOME_ACTIVITY_URL = "/longfor/welcome/WelcomeActivity";
    //Splash页
    String ROUTER_SPLASH_ACTIVITY_URL = "/longfor/splash/SplashActivity";
    //登录页
    String ROUTER_LOGIN_ACTIVITY_URL = "/longfor/login/LoginActivity";
    //版本升级
    String ROUTER_VERSIONUPDATE_ACTIVITY_URL = "/longfor/update/VersionUpdate";

    //用户中心
    String ROUTER_USER_CENTER_ACTIVITY_URL = "/longfor/userCenter/UserCenterActivity";
    //个人信息
    String ROUTER_USER_CENTER_USER_INFORMATION_ACTIVITY_URL = "/longfor/userCenter/UserInformationActivity";
    //安全信息
    String ROUTER_USER_CENTER_SAFE_SETTING_ACTIVITY_URL = "/longfor/userCenter/SettingsSafeActivity";
    //通用设置
    String ROUTER_USER_CENTER_COMMONSETTING_ACTIVITY_URL = "/longfor/userCenter/CommonSettingActivity";
    //设置
    String ROUTER_USER_CENTER_SETTING_ACTIVITY_URL = "/longfor/userCenter/SettingsActivity";
    //消息提醒设置页
    String ROUTER_USER_CENTER_MSGREMDINDSETTING_ACTIVITY_URL = "/longfor/userCenter/MsgRemindSettingActivity";
    //关于我们
    String ROUTER_USER_CENTER_ABOUTUS_ACTIVITY_URL = "/longfor/userCenter/AboutUsActivity";
    //设置免打扰时间
    String ROUTER_USER_CENTER_SETQUITEHOURS_ACTIVITY_URL = "/longfor/userCenter/SetNotificationQuiteHoursActivity";


    //切换账号
    String ROUTER_SWITCH_ACCOUNT_ACTIVITY_URL = "/longfor/switchAccount/SwitchAccountActivity";
    //设备绑定
    String ROUTER_DEVICE_BINDING_ACTIVITY_URL = "/longfor/login/deviceBindingActivity";


    //扫一扫
    String ROUTER_QRMAIN_ACTIVITY_URL = "/modulebase/qrMainActivity";
    //红包发送
    String ROUTER_RED_PACKET_SEND_ACTIVITY_URL = "/message/redPacketSendActivity";
    //红包打开
    String ROUTER_RED_PACKET_OPEN_ACTIVITY_URL = "/message/redPacketOpenActivity";



    //市场模块
    //已选应用
    String ROUTER_APP_EDIT_ACTIVITY_URL = "/app/AppEditActivity";
    /**
     * Shares the "/app" first segment with the edit page above it, so both fall into the same
     * default ARouter group.
     */
    String ROUTER_APP_SCORE_ACTIVITY_URL = "/app/AppScoreActivity";
    //通讯录 选择
    String ROUTER_CONTACT_SELECT_ACTIVITY_URL = "/contact/contactSelectActivity";
    //通讯录 部门选择
    String ROUTER_DEPT_SELECT_ACTIVITY_URL = "/contact/deptSelectActivity";
    //通讯录 详情
    String ROUTER_RCONTACT_DETAIL_ACTIVITY_URL = "/RContact/contactDetailActivity";
    //通讯录 照片
    String ROUTER_CONTACT_ALBUM_ACTIVITY_URL = "/contact/contactAlbumActivity";




    //o平台 上传文件页
    String ROUTER_BROWSER_FRAGMENT_URL = "/web/oaBrowserFragment";
    //webActivity页
    String ROUTER_BROWSER_ACTIVITY_URL = "/web/browserActivity";
    //o平台 provider
    String ROUTER_BROWSER_PROVIDER_URL = "/browser/Provider";



    //日程 主页
    String ROUTER_SCHEDULE_ACTIVITY_URL = "/schedule/scheduleActivity";


    //测试 sdk 主页
    String ROUTER_TEST_SDK_TEST_ACTIVITY_URL = "/test/sdkTestActivity";



    //工作台
    //工作台 通知列表
    String ROUTER_WORKBENCH_NOTICE_LIST_ACTIVITY_URL = "/workbench/WorkNoticeListActivity";
    //工作台 通知列表的管理
    String ROUTER_WORKBENCH_NOTICE_MANAGER_ACTIVITY_URL = "/workbench/WorkNoticeManagerActivity";

}
