/* Stand-in for the IM SDK's UI kit (not served by any registry): what the input bar tells its conversation screen. */
package io.rong.imkit;

import android.view.View;
import android.view.ViewGroup;

public interface IExtensionClickListener {
    /** The send button was tapped with this text (the bar clears its field afterwards). */
    void onSendToggleClick(View v, String text);

    /** The voice/keyboard toggle switched the input mode (the bar has switched already). */
    void onSwitchToggleClick(View v, ViewGroup inputContainerView);
}
