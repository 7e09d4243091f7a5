/*
 * Checks isSpecialKeyWord on five search DAOs: null, empty, whitespace-only and punctuation-only
 * words, including full-width punctuation, must be special. A word holding any letter, digit or
 * Chinese character is not, even when padded with spaces or led by a symbol.
 */
package com.calsalia.ecloud.rongcloud.business.search.dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The search DAOs' rule: a blank or symbols-only key word is special (it can match nothing meaningful). */
@RunWith(RobolectricTestRunner.class)
public class SearchDaoTest {
    @Test
    public void blankAndSymbolOnlyKeyWordsAreSpecial() {
        SearchDao<?>[] daos = {new ContactsSearchDao(), new FrequentContactsSearchDao(), new GroupSearchDao(),
                new AppSearchDao(), new ChatRecordSearchDao()};
        for (SearchDao<?> dao : daos) {
            // null is in the list, so isSpecialKeyWord must accept null without throwing.
            for (String word : new String[]{null, "", "   ", "@#!", "—，。"}) {
                assertTrue(dao.getClass().getSimpleName() + " " + word, dao.isSpecialKeyWord(word));
            }
            for (String word : new String[]{"张", "a", "7", " 张三 ", "#技术部"}) {
                assertFalse(dao.getClass().getSimpleName() + " " + word, dao.isSpecialKeyWord(word));
            }
            // abort is called on each DAO once its checks have passed.
            dao.abort();
        }
    }
}
