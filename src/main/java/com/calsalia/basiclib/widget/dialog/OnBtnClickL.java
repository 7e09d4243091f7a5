package com.calsalia.basiclib.widget.dialog;

/**
 * 单个按钮的监听,取消触发事件也可以用这个
 */
public interface OnBtnClickL {
    /**
     * 点击事件,若要关闭在此方法中调用dismiss()
     */
    void onBtnClick();
}
