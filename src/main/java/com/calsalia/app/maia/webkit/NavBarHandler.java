/*
 * Applies header bar changes sent through the web bridge: handler reads the message path, and for
 * "/buttons" parses the "left" and "right" query values as JSON arrays of ButtonBean, while for
 * "/title" it passes the "title" value on. Results go to the INavBarCallBack given at
 * construction, and with no callback or no query map nothing happens.
 */
package com.calsalia.app.maia.webkit;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.util.LogUtils;

import java.util.List;

/**
 * header按钮与标题设置
 */
public class NavBarHandler implements IBridgehandler {
    public static final String HANDLER_NAME = "navBar";
    private static final String BUTTONS = "/buttons";
    private static final String TITLE = "/title";
    private INavBarCallBack iNavBarCallBack;

    public NavBarHandler(INavBarCallBack iNavBarCallBack) {
        this.iNavBarCallBack = iNavBarCallBack;
    }

    @Override
    public void handler(Message message) {
        LogUtils.d("handler|" + JSON.toJSONString(message));

        // A null path would make this String switch throw NullPointerException, and paths other
        // than the two constants are ignored.
        switch (message.getPath()) {
            case BUTTONS:
                if (iNavBarCallBack != null && message.getQueryMap() != null) {
                    String leftJson = message.getQueryMap().get("left");
                    String rightJson = message.getQueryMap().get("right");
                    List<ButtonBean> leftBeans = null, rightBeans = null;
                    if (!TextUtils.isEmpty(leftJson)) {
                        try {
                            LogUtils.d("leftJson|" + leftJson);
                            // On malformed JSON the exception is logged and leftBeans stays null,
                            // so no left update is sent.
                            leftBeans = JSON.parseArray(leftJson, ButtonBean.class);
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }

                        if (leftBeans != null)
                            iNavBarCallBack.setLeftButtons(leftBeans);
                    }
                    if (!TextUtils.isEmpty(rightJson)) {
                        try {
                            LogUtils.d("rightJson|" + rightJson);
                            rightBeans = JSON.parseArray(rightJson, ButtonBean.class);
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                        if (rightBeans != null)
                            iNavBarCallBack.setRightButtons(rightBeans);
                    }
                    // Called after the side-specific callbacks, and one argument may be null: a
                    // message with only a valid "left" array gives setLeftButtons(list) and then
                    // setButtons(list, null).
                    if (leftBeans != null || rightBeans != null)
                        iNavBarCallBack.setButtons(leftBeans, rightBeans);
                }

                break;

            case TITLE:
                if (iNavBarCallBack != null && message.getQueryMap() != null) {
                    String title = message.getQueryMap().get("title");
                    if (!TextUtils.isEmpty(title))
                        iNavBarCallBack.setTitle(title);
                }

                break;

        }
    }
}
