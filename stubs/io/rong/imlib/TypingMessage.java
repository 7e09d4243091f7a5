/* Stand-in for the IM SDK (not served by any registry): the typing state that another user of a conversation
 * reports while composing a message. */
package io.rong.imlib;

public final class TypingMessage {
    private TypingMessage() {
    }

    public static class TypingStatus {
        private final String userId;
        private final String typingContentType;
        private final long sentTime;

        public TypingStatus(String userId, String typingContentType, long sentTime) {
            this.userId = userId;
            this.typingContentType = typingContentType;
            this.sentTime = sentTime;
        }

        public String getUserId() {
            return userId;
        }

        /** The object name of what is being composed, e.g. "RC:TxtMsg" or "RC:VcMsg". */
        public String getTypingContentType() {
            return typingContentType;
        }

        public long getSentTime() {
            return sentTime;
        }
    }
}
