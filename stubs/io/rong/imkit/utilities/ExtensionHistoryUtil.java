/* Stand-in for the IM SDK's UI kit (not served by any registry): remembers per conversation whether the input bar
 * was in voice mode. */
package io.rong.imkit.utilities;

import android.content.Context;

import io.rong.imlib.model.Conversation;

public class ExtensionHistoryUtil {
    public enum ExtensionBarState {
        NORMAL, VOICE
    }

    private static final String PREFS = "RongExtension";

    public static void setExtensionBarState(Context context, String id, Conversation.ConversationType type, ExtensionBarState state) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(id + type.getName(), state.name()).apply();
    }

    public static ExtensionBarState getExtensionBarState(Context context, String id, Conversation.ConversationType type) {
        return ExtensionBarState.valueOf(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(id + type.getName(), ExtensionBarState.NORMAL.name()));
    }
}
