/* Stand-in for the old WeChat SDK com.tencent.mm.sdk (not served by any registry; vendor service): the request that sends a message
 * to a chat (scene WXSceneSession) or to the moments (WXSceneTimeline). */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return 2;
        }
    }
}
