package com.calsalia.app.maia.base.entity;

/**
 * A JS call kept (posted sticky) until a page takes it, for a page that is not in front yet.
 */
public class JsCallbakStickyMessage extends JsCallbakMessage {

    public JsCallbakStickyMessage(String strMethod, String strParam) {
        super(strMethod, strParam);
    }
}
