/* Stand-in for the old WeChat SDK com.tencent.mm.sdk (not served by any registry; vendor service): WeChat asks the app to show a
 * message. */
package com.tencent.mm.sdk.openapi;

public class ShowMessageFromWX {
    public static class Req extends BaseReq {
        @Override
        public int getType() {
            return 4;
        }
    }
}
