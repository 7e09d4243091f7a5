/* Stand-in for the IM SDK's UI kit (not served by any registry): an action of the bar shown while messages are
 * being picked ("more" mode). */
package io.rong.imkit.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

public interface IClickActions {
    Drawable obtainDrawable(Context context);

    /** curFragment: the ConversationFragment; its getCheckedMessages() are the picked ones. */
    void onClick(Fragment curFragment);
}
