package cn.rongcloud.rce.lib.utils;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * Makes names searchable by pinyin: "张三" is found by "zhangsan", "zhang", "zs" or a part of the
 * name itself. The searchable strings are what the pinyin columns of the database hold.
 */
public class SearchUtils {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** Loads the pinyin table in the background, so the first search does not wait for it. */
    public static void init(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                pinyinOf('中');
            }
        }, "rce-pinyin-init").start();
    }

    /** The first letter of each character's pinyin (other characters as they are), lower case. */
    public static String initialSearchableString(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String pinyin = pinyinOf(text.charAt(i));
            sb.append(pinyin.isEmpty() ? "" : pinyin.substring(0, 1));
        }
        return sb.toString();
    }

    /** The full pinyin of each character (other characters as they are), lower case. */
    public static String fullSearchableString(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(pinyinOf(text.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * Where keyword matches text: the text itself, the initials of a run of its characters, or the
     * pinyin of a run starting at a character. Gives {start, end} in characters of text (end
     * exclusive), or null when it does not match.
     */
    public static int[] match(String text, String keyword) {
        if (text == null || keyword == null || keyword.isEmpty()) {
            return null;
        }
        String lowerText = text.toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        int index = lowerText.indexOf(key);
        if (index >= 0) {
            return new int[]{index, index + key.length()};
        }
        index = initialSearchableString(text).indexOf(key);
        if (index >= 0) {
            return new int[]{index, index + key.length()};
        }
        for (int start = 0; start < text.length(); start++) {
            StringBuilder run = new StringBuilder();
            for (int end = start; end < text.length(); end++) {
                run.append(pinyinOf(text.charAt(end)));
                if (run.length() >= key.length()) {
                    if (run.toString().startsWith(key)) {
                        return new int[]{start, end + 1};
                    }
                    break;
                }
                if (!key.startsWith(run.toString())) {
                    break;
                }
            }
        }
        return null;
    }

    private static String pinyinOf(char c) {
        if (c >= 0x4e00 && c <= 0x9fa5) {
            try {
                String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                if (pinyins != null && pinyins.length > 0) {
                    return pinyins[0];
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid combination
            }
        }
        return String.valueOf(Character.toLowerCase(c));
    }
}
