package com.calsalia.app.maia.base.entity;

/**
 * A JS call for the page open now (posted as a plain event).
 */
public class JsCallbakNormalMessage extends JsCallbakMessage {

    public JsCallbakNormalMessage(String strMethod, String strParam) {
        super(strMethod, strParam);
    }
}
