/* Stand-in for the moments client library (not served by any registry): the content of a moment. */
package io.rongcloud.moment.lib.model;

public class FeedContentBean {
    private String text;

    public String getText() {
        return text;
    }
}
