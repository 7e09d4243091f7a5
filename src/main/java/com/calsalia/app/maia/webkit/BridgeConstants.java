package com.calsalia.app.maia.webkit;

/**
 * 描述：H5和Native交互常量类
 * <pre>
 *  const bridgeConstants = {
 *     url: null, // 要打开的H5页面URL
 *     js: null, // JS代码段
 *     titleBarHeight: 48, // 标题栏高度
 *     leftText: null, // 左上角按钮文字
 *     leftTextHistory: 0, // 标题栏左侧按钮，0为返回，1为返回和关闭
 *     titleText: null, // 标题文字
 *     titleBarStyle: null, // 0 : 白底黑字 ； 1 ： 黑底白字  ；2：蓝底白字
 *     indicatorColorId: 1, // 第三方导航栏进度条颜色
 *     htmlTitle: 0,        // 标题栏是否展示H5页面title,0：不展示 ；1 ：展示
 *     orientation: null, //屏幕方向
 *   };
 * </pre>
 */
public class BridgeConstants {


    //====================== url changed start =================================
    public static final String URL = "url"; // 要打开的H5页面URL
    /**
     * Each key string must stay equal to the matching field name in the bridgeConstants object
     * shown in the class doc.
     */
    public static final String JS = "js"; // JS代码段
    //====================== url changed end ===================================

    //===========header start===========
    /**
     * int                        标题栏高度
     */
    public static final String TITLE_BAR_HEIGHT = "titleBarHeight"; // 标题栏高度
    /**
     * int                        标题栏样式 0->白底黑字 1->黑底白字 2->蓝底白字
     */
    public static final String TITLE_BAR_STYLE = "titleBarStyle"; // 标题栏样式

    /**
     * int                        是否展示H5页面标题；0->不展示 1->展示
     */
    public static final String HTML_TITLE = "htmlTitle";

    /**
     * int                        第三方导航栏进度条颜色
     */
    public static final String INDICATOR_COLOR_ID = "indicatorColorId";

    // ======== Title Bar Style 标题栏样式 start =========
    /**
     * titleBar Style
     */
    public static final int TITLE_BAR_STYLE_LIGHT = 0;
    /**
     * Values of TITLE_BAR_STYLE: LIGHT is a white background with black text, DARK is black with
     * white text.
     */
    public static final int TITLE_BAR_STYLE_DARK = 1;
    /**
     * OTHER is the blue background with white text.
     */
    public static final int TITLE_BAR_STYLE_OTHER = 2;
    // ======== Title Bar Style 标题栏样式 end ===========

    // =======  html title 标题 start ============
    public static final int NOT_SHOW_HTML_TITLE = 0;
    /**
     * Values of HTML_TITLE: 0 hides the H5 page title, 1 shows it.
     */
    public static final int SHOW_HTML_TITLE = 1;


    /**
     * lefttext                   标题栏左侧按钮文字
     */
    public static final String LEFT_TEXT = "leftText";
    /**
     * lefttexthistory            标题栏左侧按钮，0为返回，1为返回和关闭
     */
    public static final String LEFT_TEXT_HISTORY = "leftTextHistory";
    /**
     * titletext                  标题栏标题文字
     */
    public static final String TITLE_TEXT = "titleText";

    /**
     * Key for screen orientation; its accepted values are not defined in this class.
     */
    public static final String ORIENTATION = "orientation";

    // ======= @params titleBarHeight =====
    /**
     * 默认标题栏高度 48
     */
    public static final int TITLE_BAR_HEIGHT_DEFAULT = 48; // 默认标题栏高度
}
