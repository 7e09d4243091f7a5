package cn.rongcloud.rce.ui.register;

import cn.rongcloud.rce.lib.utils.SearchUtils;

/**
 * 汉字转拼音: the spelling of a text, used to sort and index names by letter.
 */
public class CharacterParser {
    private static final CharacterParser INSTANCE = new CharacterParser();

    private CharacterParser() {
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /**
     * The full pinyin of each Chinese character, other characters as they are, all in lower
     * case: "中国" gives "zhongguo", "Chad" gives "chad".
     */
    public String getSelling(String text) {
        return SearchUtils.fullSearchableString(text);
    }
}
