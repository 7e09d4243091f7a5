/* Stand-in for the IM SDK's UI kit (not served by any registry): the location plugin that also offers sharing one's
 * location live; live sharing is a vendor service the stand-in doesn't have, so it sends the location like
 * DefaultLocationPlugin. */
package io.rong.imkit.plugin;

public class CombineLocationPlugin extends DefaultLocationPlugin {
}
