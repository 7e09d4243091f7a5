/* Stand-in for the IM SDK's UI kit (not served by any registry): the names and portraits the screens show: users,
 * groups and group nicknames, kept as the app's providers (RongIM.set...Provider) answer them or as the app
 * refreshes them. */
package io.rong.imkit.userInfoCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();
    private final Map<String, UserInfo> users = new ConcurrentHashMap<>();
    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    private final Map<String, GroupUserInfo> groupUsers = new ConcurrentHashMap<>();
    private RongIM.UserInfoProvider userInfoProvider;
    private RongIM.GroupInfoProvider groupInfoProvider;
    private RongIM.GroupUserInfoProvider groupUserInfoProvider;
    private boolean cacheUsers = true;
    private boolean cacheGroups = true;
    private boolean cacheGroupUsers = true;

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean cache) {
        userInfoProvider = provider;
        cacheUsers = cache;
    }

    public void setGroupInfoProvider(RongIM.GroupInfoProvider provider, boolean cache) {
        groupInfoProvider = provider;
        cacheGroups = cache;
    }

    public void setGroupUserInfoProvider(RongIM.GroupUserInfoProvider provider, boolean cache) {
        groupUserInfoProvider = provider;
        cacheGroupUsers = cache;
    }

    /** The kept user, else what the provider answers (null when it doesn't know yet). */
    public UserInfo getUserInfo(String userId) {
        UserInfo user = cacheUsers ? users.get(userId) : null;
        if (user == null && userInfoProvider != null) {
            // This stub asks the provider synchronously on the caller's thread. The SDK asks it on
            // a worker thread, so there a user not yet kept comes back as null on the first call.
            user = userInfoProvider.getUserInfo(userId);
            if (user != null && cacheUsers) {
                users.put(userId, user);
            }
        }
        return user != null ? user : users.get(userId);
    }

    public Group getGroupInfo(String groupId) {
        Group group = cacheGroups ? groups.get(groupId) : null;
        if (group == null && groupInfoProvider != null) {
            group = groupInfoProvider.getGroupInfo(groupId);
            if (group != null && cacheGroups) {
                groups.put(groupId, group);
            }
        }
        return group != null ? group : groups.get(groupId);
    }

    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        GroupUserInfo info = cacheGroupUsers ? groupUsers.get(groupId + "/" + userId) : null;
        if (info == null && groupUserInfoProvider != null) {
            info = groupUserInfoProvider.getGroupUserInfo(groupId, userId);
            if (info != null && cacheGroupUsers) {
                setGroupUserInfo(info);
            }
        }
        return info != null ? info : getGroupUserInfoFromCache(groupId, userId);
    }

    /** Only what is kept; the provider isn't asked. */
    public GroupUserInfo getGroupUserInfoFromCache(String groupId, String userId) {
        return groupUsers.get(groupId + "/" + userId);
    }

    public void setUserInfo(UserInfo user) {
        if (user != null && user.getUserId() != null) {
            users.put(user.getUserId(), user);
        }
    }

    public void setGroupInfo(Group group) {
        if (group != null && group.getId() != null) {
            groups.put(group.getId(), group);
        }
    }

    public void setGroupUserInfo(GroupUserInfo info) {
        if (info != null && info.getGroupId() != null && info.getUserId() != null) {
            groupUsers.put(info.getGroupId() + "/" + info.getUserId(), info);
        }
    }
}
