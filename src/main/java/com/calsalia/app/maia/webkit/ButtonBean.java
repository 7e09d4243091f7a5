/*
 * Describes one navigation-bar button: its title, an optional image, the action string that says
 * what a tap does, and, for the js action, the script to run. Taps are reported through
 * onBtnClickListener with the action and the script. The two factories build the default back and
 * close buttons, which carry a title and action but no image or script.
 */
package com.calsalia.app.maia.webkit;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ButtonBean {

    public static final String BACK = "back";
    public static final String CLOSE = "close";
    public static final String JS = "js";
    /**
     * back 和 close 两个事件
     */
    public static final String BACKCLOSE = "backclose";
    public static final String LEFTTITLE = "lefttitle";
    /**
     * 重新加载当前 URL
     */
    public static final String RELOAD = "reload";

    /**
     * Source-retained, so it only lets lint check action strings; setAction still accepts any
     * string at runtime.
     */
    @StringDef({BACK, CLOSE, JS, BACKCLOSE, LEFTTITLE, RELOAD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {

    }

    public int getBackRes() {
        return backRes;
    }

    public void setBackRes(int backRes) {
        this.backRes = backRes;
    }

    /**
     * Resource ID for a back icon; 0 until it is set.
     */
    private int backRes;
    /**
     * button title
     */
    private String title;
    /**
     * button event action
     */
    @ButtonBean.Action
    private String action;
    /**
     * button event js 时使用
     */
    private String js;
    /**
     * button image 地址
     */
    private String image;

    /**
     * Set to true by both factory methods; a plain new instance starts with false.
     */
    private boolean isDefaultButton;

    private onBtnClickListener onBtnClickListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getJs() {
        return js;
    }

    public void setJs(String js) {
        this.js = js;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isDefaultButton() {
        return isDefaultButton;
    }

    public void setDefaultButton(boolean defaultButton) {
        isDefaultButton = defaultButton;
    }

    public onBtnClickListener getOnBtnClickListener() {
        return onBtnClickListener;
    }

    public void setOnBtnClickListener(ButtonBean.onBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    public interface onBtnClickListener {

        /**
         * js is meant for the js action; for the factory-made buttons it is null.
         */
        void onClick(@Action String action, String js);

    }

    public static ButtonBean newBackButton() {
        ButtonBean buttonBean = new ButtonBean();
        buttonBean.setTitle("返回");
        buttonBean.setAction(ButtonBean.BACK);
        buttonBean.setDefaultButton(true);
        return buttonBean;
    }

    public static ButtonBean newCloseButton() {
        ButtonBean buttonBean = new ButtonBean();
        buttonBean.setTitle("关闭");
        buttonBean.setAction(ButtonBean.CLOSE);
        buttonBean.setDefaultButton(true);
        return buttonBean;
    }

}
