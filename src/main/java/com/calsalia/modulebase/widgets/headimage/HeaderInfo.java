/*
 * Serializable holder pairing a display name, a URI and an id with a bitmap; the bitmap is
 * transient, so it is not written and is null after deserialization.
 */
package com.calsalia.modulebase.widgets.headimage;

import android.graphics.Bitmap;

import java.io.Serializable;

class HeaderInfo implements Serializable {
    private String presentName;
    private String uri;
    private long id;

    public transient Bitmap bitmap;

    public HeaderInfo() {
    }

    public HeaderInfo(String name, String uri, long id) {
        presentName = name;
        this.uri = uri;
        this.id = id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPresentName(String presentName) {
        this.presentName = presentName;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
