/* Stand-in for the old WeChat SDK com.tencent.mm.sdk (not served by any registry; vendor service): a web page as message content. */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
