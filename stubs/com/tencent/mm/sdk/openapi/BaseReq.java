/* Stand-in for the old WeChat SDK com.tencent.mm.sdk (not served by any registry; vendor service): a request from WeChat. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public abstract int getType();
}
