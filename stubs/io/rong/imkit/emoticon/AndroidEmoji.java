/* Stand-in for the IM SDK's UI kit (not served by any registry): the emoji the board offers. Android draws emoji
 * from its own font, so ensure only turns a text into a spannable one for the text views. */
package io.rong.imkit.emoticon;

import android.text.SpannableStringBuilder;

public class AndroidEmoji {
    /** The emoticons block: grinning face to folded hands. */
    private static final int FIRST = 0x1F600;
    private static final int LAST = 0x1F64F;

    public static int getEmojiCount() {
        return LAST - FIRST + 1;
    }

    public static String getEmoji(int index) {
        return new String(Character.toChars(FIRST + index));
    }

    public static CharSequence ensure(String input) {
        return new SpannableStringBuilder(input != null ? input : "");
    }
}
