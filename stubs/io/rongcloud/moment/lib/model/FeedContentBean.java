/* Stand-in for the moments client library (not served by any registry): the content of a moment: its text
 * and the addresses of its pictures. */
package io.rongcloud.moment.lib.model;

import java.util.ArrayList;
import java.util.List;

public class FeedContentBean {
    private String text;
    private List<String> images = new ArrayList<>();

    public String getText() {
        return text;
    }

    public List<String> getImages() {
        return images;
    }
}
