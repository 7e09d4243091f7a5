/* Stand-in for the moments client library (not served by any registry): what a comment entry is. */
package io.rongcloud.moment.lib.model;

public enum CommentType {
    COMMENT, PRAISE
}
