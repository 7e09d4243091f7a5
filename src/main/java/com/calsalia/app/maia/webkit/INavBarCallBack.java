/*
 * Lets bridge code drive a native navigation bar: the page title, the left-side title text, and
 * the left and right button lists, set separately or together.
 */
package com.calsalia.app.maia.webkit;

import java.util.List;

public interface INavBarCallBack {
    void setTitle(String title);

    void setLeftTitle(String title);

    void setLeftButtons(List<ButtonBean> buttonBeans);

    void setRightButtons(List<ButtonBean> buttonBeans);

    void setButtons(List<ButtonBean> leftButtons, List<ButtonBean> rightButtons);
}
