/* Stand-in for the contact-card library (not served by any registry): the app's contact picker. It opens it for
 * the plugin's result; the picked contact comes back as a UserInfo extra of the result. */
package cn.rongcloud.contactcard;

import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public interface IContactCardSelectListProvider {
    void onContactPluginClick(int requestCode, Fragment fragment, RongExtension rongExtension, IPluginModule pluginModule);
}
