package com.calsalia.app.maia.base.entity;

/**
 * A call from native code into the open page: the JS function's name and its one argument.
 */
public class JsCallbakMessage {

    private final String strMethod;
    private final String strParam;

    public JsCallbakMessage(String strMethod, String strParam) {
        this.strMethod = strMethod;
        this.strParam = strParam;
    }

    public String getStrMethod() {
        return strMethod;
    }

    public String getStrParam() {
        return strParam;
    }
}
