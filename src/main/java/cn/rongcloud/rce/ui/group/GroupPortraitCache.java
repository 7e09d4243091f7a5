/*
 * Keeps a process-wide, static map from group id to portrait path; a later cachePortrait
 * overwrites the earlier one, and ids never cached return null.
 */
package cn.rongcloud.rce.ui.group;

import java.util.HashMap;
import java.util.Map;

public class GroupPortraitCache {

    private static Map<String, String> map = new HashMap<String, String>();

    public static void cachePortrait(String groupId, String path) {
        map.put(groupId, path);
    }

    public static String findPortrait(String groupId) {
        return map.get(groupId);
    }

}
