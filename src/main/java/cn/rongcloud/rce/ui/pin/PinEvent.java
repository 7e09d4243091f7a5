package cn.rongcloud.rce.ui.pin;

/**
 * DING 界面的事件
 */
public class PinEvent {

    /**
     * 用户的名称或别名改变，DING 中显示的名称需要刷新
     */
    public static class PinUserInfoChangeEvent {
    }
}
