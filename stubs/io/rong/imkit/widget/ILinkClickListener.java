/* Stand-in for the IM SDK's UI kit (not served by any registry): a tap on a link in a text; true: handled. */
package io.rong.imkit.widget;

public interface ILinkClickListener {
    boolean onLinkClick(String link);
}
