/*
 * Wraps the app server's group endpoints and mirrors their answers into the local SQLite tables,
 * so reads can be served from the database. Most edits go through change(), which posts to
 * groups/{id}/{action}, stores the returned group with keepGroup, posts a GroupInfoUpdateEvent and
 * then answers the callback. Quitting and dismissing go through removeLocally instead, which
 * deletes the group's local rows once the server agrees. Several reads first refresh through
 * fetchGroup and fall back to the database when the network is down. The database reached through
 * getDbHelper is the shared state, and each database helper here does nothing or returns an empty
 * result when that helper is null. Favourites are replaced as a whole by keepFavorites.
 */
package cn.rongcloud.rce.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FavGroupInfo;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupInviteInfo;
import cn.rongcloud.rce.lib.model.GroupJoinApprovalInfo;
import cn.rongcloud.rce.lib.model.GroupJoinStatusInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupMemberMuteInfo;
import cn.rongcloud.rce.lib.model.GroupNoticeInfo;
import cn.rongcloud.rce.lib.model.GroupSingleMemberInfo;
import cn.rongcloud.rce.lib.model.SearchGroupInfo;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;
import cn.rongcloud.rce.lib.net.RceHttpClient;
import cn.rongcloud.rce.lib.utils.PortraitUtils;
import cn.rongcloud.rce.lib.utils.SearchUtils;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.GroupUserInfo;

/**
 * Groups: made, changed and left through the app server, kept in t_group and t_group_member (the
 * user's groups are fetched after a login), with the favourites in t_fav_group.
 */
public class GroupTask extends ITask {
    /** Permission level: every member may act. */
    public static final int PERMISSION_ALL = 7;
    /** Permission level: only the manager may act. */
    public static final int PERMISSION_MANAGER = 1;
    /**
     * Created eagerly; the private constructor makes getInstance the only way to reach it.
     */
    private static final GroupTask INSTANCE = new GroupTask();

    /**
     * Iteration over a CopyOnWriteArrayList works on a snapshot, so observers may be added or
     * removed from other threads while onGroupDismissed is notifying on the UI thread.
     */
    private final List<GroupActionObserver> groupActionObservers = new CopyOnWriteArrayList<>();

    /**
     * Stored as group_status: 1 for DISMISS and 0 for NORMAL, written from the server's
     * "dismissed" flag in keepGroup and read back in groupsFromDb.
     */
    public enum GroupStatus {
        NORMAL,
        DISMISS
    }

    /**
     * Stored as is_mute 1 or 0, and sent to the server as a boolean by setGroupMuteStatus.
     */
    public enum GroupMuteStatus {
        MUTE_OFF,
        MUTE_ON
    }

    /**
     * The ordinal is the wire and database value (NORMAL 0, MUTE_WHITELIST 1, MUTE_BLACKLIST 2).
     * setMembersMuteStatus sends ordinal() and membersFromDb indexes values() with the stored
     * number, so reordering these constants changes what is sent and read.
     */
    public enum GroupMemberMuteStatus {
        NORMAL,
        MUTE_WHITELIST,
        MUTE_BLACKLIST
    }

    /**
     * Stored as is_verify 1 or 0; getGroupJoinVerify reports VERIFY_OFF for a group that is not
     * stored.
     */
    public enum GroupJoinVerify {
        VERIFY_OFF,
        VERIFY_ON
    }

    /** The lists a member can be put on while the group is muted (white) or not (black). */
    public enum MemberMuteStatusType {
        /**
         * These values, 1 and 2, match the ordinals of MUTE_WHITELIST and MUTE_BLACKLIST in
         * GroupMemberMuteStatus.
         */
        WHITE(1),
        BLACK(2);

        private final int value;

        MemberMuteStatusType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Posted on the event bus when a group's mute settings change. */
    public static class GroupMuteEvent {
        /**
         * Both fields are final, so an event cannot change after it is posted.
         */
        private final String groupId;
        private final GroupNotifyMessage groupNotifyMessage;

        public GroupMuteEvent(String groupId, GroupNotifyMessage groupNotifyMessage) {
            this.groupId = groupId;
            this.groupNotifyMessage = groupNotifyMessage;
        }

        public String getGroupId() {
            return groupId;
        }

        public GroupNotifyMessage getGroupNotifyMessage() {
            return groupNotifyMessage;
        }
    }

    /**
     * Implementations are called on the UI handler's thread, once per registration, for each
     * dismissal passed to onGroupDismissed.
     */
    public interface GroupActionObserver {
        void onDismissed(GroupNotifyMessage message);
    }

    private GroupTask() {
    }

    public static GroupTask getInstance() {
        return INSTANCE;
    }

    /**
     * A failed sync is only logged, so no caller learns of it; groups stored earlier stay as they
     * were.
     */
    @Override
    public void onLoginSuccess(String currentUserId, StaffInfo myStaffInfo) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // The answer must be a JSON array of group objects. Each one replaces its
                    // stored row, and replaces its members only when the object carries a
                    // "members" array.
                    for (JsonElement group : RceHttpClient.get("groups/mine").getAsJsonArray()) {
                        keepGroup(group.getAsJsonObject());
                    }
                } catch (RceHttpClient.RceException e) {
                    RceLog.e(TAG, "group sync failed: " + e.getErrorCode());
                }
            }
        });
    }

    public void addGroupActionObserver(GroupActionObserver observer) {
        // The contains check keeps an observer from being registered twice, so it is notified once
        // per dismissal.
        if (!groupActionObservers.contains(observer)) {
            groupActionObservers.add(observer);
        }
    }

    public void removeGroupActionObserver(GroupActionObserver observer) {
        groupActionObservers.remove(observer);
    }

    /** Tells the observers (on the UI thread) that a group was dismissed. */
    public void onGroupDismissed(final GroupNotifyMessage message) {
        // Notification is asynchronous. The snapshot of observers is taken when the posted
        // runnable runs, not when this method is called.
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (GroupActionObserver observer : groupActionObservers) {
                    observer.onDismissed(message);
                }
            }
        });
    }

    // ---------------------------------------------------------------- making and reading groups

    /** Makes a group of the user and the members; answers with the new group's id. */
    public void createGroup(final String name, final String portraitUrl, final List<String> memberIds,
                            final SimpleResultCallback<String> callback) {
        // The request and the store both run through runInBackground; the callback gets the id of
        // the group as keepGroup returns it.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("name", name);
                body.addProperty("portrait_url", portraitUrl);
                body.add("member_ids", jsonIds(memberIds));
                try {
                    // keepGroup returns the row read back from the database, or a partial
                    // GroupInfo built from the JSON when no database is available; either way the
                    // id comes from the server's answer.
                    GroupInfo info = keepGroup(RceHttpClient.post("groups", body).getAsJsonObject());
                    callback.onSuccess(info.getId());
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /** From the database when it is there, else from the server. */
    public void getGroupInfo(final String groupId, final SimpleResultCallback<GroupInfo> callback) {
        // Cache first: a stored group is returned as it is, even if it is stale, and the server is
        // only asked when the group has no row. Use getGroupInfoFromServer to force a refresh.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                GroupInfo info = groupFromDb(groupId);
                if (info != null) {
                    callback.onSuccess(info);
                    return;
                }
                try {
                    callback.onSuccess(fetchGroup(groupId));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /**
     * The server's current info (kept); localCallback, when given, first gets what the database
     * has (null when nothing).
     */
    public void getGroupInfoFromServer(final String groupId, final Callback<GroupInfo> localCallback,
                                       final Callback<GroupInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // The local answer comes first, and may be null. The fetched group then replaces
                // the row, so a second read sees the server's values.
                if (localCallback != null) {
                    localCallback.onSuccess(groupFromDb(groupId));
                }
                try {
                    callback.onSuccess(fetchGroup(groupId));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /**
     * Groups that are not stored are skipped, so the result can be shorter than groupIds; found
     * groups keep the input order. Each lookup also loads that group's members.
     */
    public void getGroupInfosFromDb(final List<String> groupIds, final Callback<List<GroupInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<GroupInfo> result = new ArrayList<>();
                for (String id : groupIds) {
                    GroupInfo info = groupFromDb(id);
                    if (info != null) {
                        result.add(info);
                    }
                }
                callback.onSuccess(result);
            }
        });
    }

    /** The members as the server has them now (kept); the database answers when it cannot be reached. */
    public void getGroupMemberList(final String groupId, final SimpleResultCallback<List<GroupMemberInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // The refresh only updates the database. The answer below always comes from
                // membersFromDb, so it keeps the server's member order through gorder.
                try {
                    fetchGroup(groupId);
                } catch (RceHttpClient.RceException e) {
                    // Only NETWORK_ERROR is tolerated: offline, the stored list is returned, and
                    // it may be empty. Any other server error fails the call.
                    if (e.getErrorCode() != RceErrorCode.NETWORK_ERROR) {
                        callback.onFail(e.getErrorCode());
                        return;
                    }
                }
                callback.onSuccess(membersFromDb(groupId));
            }
        });
    }

    /**
     * Runs on the caller's thread and scans every stored member of the group; it returns null when
     * the group or the member is not stored.
     */
    public GroupMemberInfo getGroupMemberFromDb(String groupId, String memberId) {
        for (GroupMemberInfo member : membersFromDb(groupId)) {
            if (member.getMemberId().equals(memberId)) {
                return member;
            }
        }
        return null;
    }

    /**
     * The answer is true only when, after the refresh (or on a network error), the group row
     * exists, is not dismissed, and has a row for memberId.
     */
    public void isMemberInGroup(final String groupId, final String memberId, final BooleanResultCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchGroup(groupId);
                } catch (RceHttpClient.RceException e) {
                    if (e.getErrorCode() != RceErrorCode.NETWORK_ERROR) {
                        callback.onFail(e.getErrorCode());
                        return;
                    }
                }
                GroupInfo info = groupFromDb(groupId);
                callback.onSuccess(info != null && info.getGroupStatus() == GroupStatus.NORMAL
                        && getGroupMemberFromDb(groupId, memberId) != null);
            }
        });
    }

    /**
     * Synchronous database reads; null is returned when the group is not stored.
     */
    public String getGroupManagerId(String groupId) {
        GroupInfo info = groupFromDb(groupId);
        return info == null ? null : info.getManagerId();
    }

    /**
     * Defaults to VERIFY_OFF when the group is not stored.
     */
    public GroupJoinVerify getGroupJoinVerify(String groupId) {
        GroupInfo info = groupFromDb(groupId);
        return info == null ? GroupJoinVerify.VERIFY_OFF : info.getJoinVerify();
    }

    /**
     * Defaults to MUTE_OFF when the group is not stored.
     */
    public GroupMuteStatus getGroupMuteStatus(String groupId) {
        GroupInfo info = groupFromDb(groupId);
        return info == null ? GroupMuteStatus.MUTE_OFF : info.getGroupMuteStatus();
    }

    /** True when inviting and publishing notices are left to the manager. */
    public boolean checkIfManagerOnlyEnabled(GroupInfo groupInfo) {
        // Both levels must equal PERMISSION_MANAGER. For example, invite 1 with notice 7 gives
        // false; setOperationGroupOwnerOnly always sets the two together.
        return groupInfo != null && groupInfo.getPermissionLevelForInviteMember() == PERMISSION_MANAGER
                && groupInfo.getPermissionLevelForPublishNotice() == PERMISSION_MANAGER;
    }

    /** Groups (the favourites only, with favOnly) whose name or members' names match. */
    public void searchGroupFromDb(final String keyword, final boolean favOnly,
                                  final SimpleResultCallback<List<SearchGroupInfo>> callback) {
        // Reads only the database. Every stored group is loaded with its members, and then each
        // group's members are read again for matching.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<SearchGroupInfo> result = new ArrayList<>();
                // A null list means no favourite filter; otherwise it is read once, not per group.
                List<String> favorites = favOnly ? favoriteIdsInDb() : null;
                for (GroupInfo group : groupsFromDb(null, null)) {
                    // Dismissed groups are never returned, and with favOnly a group outside
                    // t_fav_group is skipped.
                    if ((favorites != null && !favorites.contains(group.getId())) || group.getGroupStatus() != GroupStatus.NORMAL) {
                        continue;
                    }
                    SearchGroupInfo hit = new SearchGroupInfo(group);
                    // A non-null result carries two numbers that are handed to the hit as the
                    // matched span in the group name.
                    int[] match = SearchUtils.match(group.getName(), keyword);
                    if (match != null) {
                        hit.setGroupNameMatch(match[0], match[1]);
                    }
                    for (GroupMemberInfo member : membersFromDb(group.getId())) {
                        int[] memberMatch = SearchUtils.match(member.getName(), keyword);
                        if (memberMatch != null) {
                            SearchStaffInfo staff = new SearchStaffInfo();
                            staff.setId(member.getMemberId());
                            staff.setName(member.getName());
                            staff.setPortraitUrl(member.getPortraitUrl());
                            staff.setNameMatch(memberMatch[0], memberMatch[1]);
                            hit.getMatchMemberList().add(staff);
                        }
                    }
                    // A group is a hit when its name matches or at least one member's name does.
                    // For example, a group named "Sales" with a member "Anna" is returned for
                    // "ann" with one matched member.
                    if (match != null || !hit.getMatchMemberList().isEmpty()) {
                        result.add(hit);
                    }
                }
                callback.onSuccess(result);
            }
        });
    }

    // ---------------------------------------------------------------- names in a group

    /** The name to show for a member: the group nickname, else the user's alias, else name. */
    public String getDisplayName(String groupId, String userId, String name) {
        // Precedence is group nickname, then the staff alias, then the stored staff name (only
        // when name is empty), then name itself. For example, with no nickname or alias and name
        // "Li", "Li" is returned even if the stored staff name differs; with name null and nothing
        // stored, null is returned.
        GroupMemberInfo member = getGroupMemberFromDb(groupId, userId);
        if (member != null && !TextUtils.isEmpty(member.getNickName())) {
            return member.getNickName();
        }
        StaffInfo staffInfo = UserTask.getInstance().getStaffInfoFromDB(userId);
        if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getAlias())) {
            return staffInfo.getAlias();
        }
        if (staffInfo != null && TextUtils.isEmpty(name)) {
            return staffInfo.getName();
        }
        return name;
    }

    /** Like getDisplayName(groupId, userId, name), and the callback gets the fetched name. */
    public void getDisplayName(final String groupId, final String userId, final String name,
                               final SimpleResultCallback<String> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // Only a user missing from the database is fetched and saved; a failed fetch fails
                // the call instead of falling back to name.
                if (UserTask.getInstance().getStaffInfoFromDB(userId) == null) {
                    try {
                        UserTask.getInstance().keepStaff(RceHttpClient.get("staffs/" + userId).getAsJsonObject());
                    } catch (RceHttpClient.RceException e) {
                        callback.onFail(e.getErrorCode());
                        return;
                    }
                }
                callback.onSuccess(getDisplayName(groupId, userId, name));
            }
        });
    }

    /**
     * The name known now (the id when none is); a user not in the database yet is fetched, and then the callback
     * gets the user's name and portrait.
     */
    public String getDisplayName(final String groupId, final String userId, final SimpleResultCallback<UserBasicInfo> callback) {
        // Answers at once with what the database has. The callback is only used when the user is
        // not stored yet, so for a stored user it is never called.
        if (UserTask.getInstance().getStaffInfoFromDB(userId) == null) {
            UserTask.getInstance().getStaffInfo(userId, new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccess(StaffInfo staffInfo) {
                    // The fetched staff name is the fallback here, after the nickname and alias
                    // that getDisplayName finds once the staff is saved.
                    callback.onSuccess(new UserBasicInfo(staffInfo.getUserId(), getDisplayName(groupId, userId, staffInfo.getName()),
                            staffInfo.getPortraitUrl(), staffInfo.getUserType()));
                }

                @Override
                public void onFail(RceErrorCode errorCode) {
                    callback.onFail(errorCode);
                }

                // Left empty; results are delivered through onSuccess.
                @Override
                public void onSuccessOnUiThread(StaffInfo result) {
                }
            });
        }
        // The cast picks the three-String overload, because a bare null would match the callback
        // overloads as well. The user id stands in when no name is known.
        String name = getDisplayName(groupId, userId, (String) null);
        return name == null ? userId : name;
    }

    /**
     * The same as getDisplayName(groupId, userId, name).
     */
    public String getGroupUserCacheName(String groupId, String userId, String name) {
        return getDisplayName(groupId, userId, name);
    }

    /** The nickname of the member info; without one the staff member's alias or name, if given. */
    public String getGroupMemberNickName(StaffInfo staffInfo, GroupSingleMemberInfo info) {
        // The nickname wins. Without staffInfo the result is null, and without an alias it is the
        // staff name.
        if (info != null && !TextUtils.isEmpty(info.getNickName())) {
            return info.getNickName();
        }
        if (staffInfo == null) {
            return null;
        }
        return TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias();
    }

    public GroupUserInfo getGroupUserInfo(StaffInfo staffInfo, GroupSingleMemberInfo info) {
        // No member info gives no GroupUserInfo, even when staffInfo is given.
        if (info == null) {
            return null;
        }
        return new GroupUserInfo(info.getGroupId(), info.getMemberId(), getGroupMemberNickName(staffInfo, info));
    }

    public void getGroupMemberNickNameFromServer(final String groupId, final String memberId,
                                                 final SimpleResultCallback<GroupSingleMemberInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks the server for one member's record; only its nickname is used.
                    JsonObject member = RceHttpClient.get("groups/" + groupId + "/members/" + memberId).getAsJsonObject();
                    String nickName = UserTask.string(member, "nick_name");
                    DbHelper dbHelper = getDbHelper();
                    if (dbHelper != null) {
                        ContentValues values = new ContentValues();
                        values.put("galias", nickName);
                        // Only an existing member row is updated. A member that is not stored gets
                        // no row, though the callback still gets the nickname.
                        dbHelper.getWritableDatabase().update(DbHelper.TABLE_NAME_GROUP_MEMBER, values,
                                "group_id = ? AND staff_id = ?", new String[]{groupId, memberId});
                    }
                    callback.onSuccess(new GroupSingleMemberInfo(groupId, memberId, nickName));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /**
     * Goes through change, so the whole group returned by the server is stored and an update event
     * is posted.
     */
    public void updateGroupAliasToServer(String alias, String groupId, BooleanResultCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("alias", alias);
        change(groupId, "alias", body, callback);
    }

    public void clearGroupAlias(String groupId, BooleanResultCallback callback) {
        JsonObject body = new JsonObject();
        // An empty alias is sent to clear it; the server's answer is stored like any other change.
        body.addProperty("alias", "");
        change(groupId, "alias", body, callback);
    }

    // ---------------------------------------------------------------- changes

    public void updateGroupName(String groupId, String name, BooleanResultCallback callback) {
        // The server answers with the whole group, which change() stores before reporting success.
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        change(groupId, "name", body, callback);
    }

    public void updateGroupPortrait(String groupId, String portraitUrl, BooleanResultCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("portrait_url", portraitUrl);
        // The action path is "portrait" while the body key is "portrait_url".
        change(groupId, "portrait", body, callback);
    }

    /** Keeps a portrait made on the device for the group, without telling the server. */
    public void updateLocalGroupPortrait(String groupId, String portraitUrl) {
        // Only the local row changes. The next keepGroup for this group writes the server's
        // portrait_url over it. A group that is not stored is left without a row.
        DbHelper dbHelper = getDbHelper();
        if (dbHelper != null) {
            ContentValues values = new ContentValues();
            values.put("portrait_url", portraitUrl);
            dbHelper.getWritableDatabase().update(DbHelper.TABLE_NAME_GROUP, values, "uid = ?", new String[]{groupId});
        }
    }

    public void updateGroupPermission(String groupId, GroupJoinVerify joinVerify, BooleanResultCallback callback) {
        JsonObject body = new JsonObject();
        // The enum becomes the server's boolean join_verify, which keepGroup stores back as
        // is_verify.
        body.addProperty("join_verify", joinVerify == GroupJoinVerify.VERIFY_ON);
        change(groupId, "settings", body, callback);
    }

    /** Leaves inviting and publishing notices to the manager, or opens them to every member. */
    public void setOperationGroupOwnerOnly(String groupId, boolean ownerOnly, BooleanResultCallback callback) {
        // One level governs both rights: true sends 1 (PERMISSION_MANAGER) for both, false sends 7
        // (PERMISSION_ALL).
        int level = ownerOnly ? PERMISSION_MANAGER : PERMISSION_ALL;
        JsonObject body = new JsonObject();
        body.addProperty("permission_invite_member", level);
        body.addProperty("permission_publish_notice", level);
        change(groupId, "settings", body, callback);
    }

    /** Mutes the whole group (but its white list) or lifts that. */
    public void setGroupMuteStatus(String groupId, GroupMuteStatus status, BooleanResultCallback callback) {
        JsonObject body = new JsonObject();
        // MUTE_ON is sent as true; members on the white list are handled by setMembersMuteStatus.
        body.addProperty("is_mute", status == GroupMuteStatus.MUTE_ON);
        change(groupId, "settings", body, callback);
    }

    public void setMembersMuteStatus(String groupId, List<GroupMemberMuteInfo> changes, BooleanResultCallback callback) {
        JsonArray array = new JsonArray();
        for (GroupMemberMuteInfo info : changes) {
            JsonObject item = new JsonObject();
            item.addProperty("id", info.getMemberId());
            // A null status is sent as NORMAL, that is 0; the others are sent as their ordinal, 1
            // or 2.
            item.addProperty("mute_status", (info.getMemberMuteStatus() == null ? GroupMemberMuteStatus.NORMAL
                    : info.getMemberMuteStatus()).ordinal());
            array.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("members", array);
        change(groupId, "members/mute", body, callback);
    }

    public void transferGroupManager(String groupId, String managerId, BooleanResultCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("manager_id", managerId);
        // The "manager" action is the only one for which change() posts its event with the flag
        // set to true.
        change(groupId, "manager", body, callback);
    }

    public void removeMemberFromGroup(String groupId, List<String> memberIds, BooleanResultCallback callback) {
        JsonObject body = new JsonObject();
        // The server's answer is stored, so removed members drop out of t_group_member when it
        // carries the member list.
        body.add("ids", jsonIds(memberIds));
        change(groupId, "members/remove", body, callback);
    }

    public void quitGroup(final String groupId, final BooleanResultCallback callback) {
        // Unlike change(), this posts no update event; the local rows are deleted after the server
        // accepts.
        removeLocally(groupId, "quit", callback);
    }

    /** Dismisses the group (manager only). */
    public void deleteGroup(final String groupId, final BooleanResultCallback callback) {
        // The same local clean-up as quitGroup once the server accepts; a server refusal leaves
        // every local row in place.
        removeLocally(groupId, "dismiss", callback);
    }

    /** Invites staff; the answer says whether they wait for the manager's approval first. */
    public void addMemberToGroup(final String groupId, final List<String> memberIds,
                                 final SimpleResultCallback<GroupInviteInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.add("ids", jsonIds(memberIds));
                try {
                    // The answer is an object holding the updated "group" and the
                    // "need_join_permit" flag. The group is stored before the callback runs.
                    JsonObject result = RceHttpClient.post("groups/" + groupId + "/members/add", body).getAsJsonObject();
                    keepGroup(result.getAsJsonObject("group"));
                    callback.onSuccess(new GroupInviteInfo(result.get("need_join_permit").getAsBoolean()));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /** Joins (with a JoinInfo JSON saying how); with join verification on, a request is filed instead. */
    public void joinGroup(final String groupId, final String joinInfo, final BooleanResultCallback callback) {
        // joinInfo is sent as a string as it is; the server decides whether to add the user or to
        // file a request.
        JsonObject body = new JsonObject();
        body.addProperty("join_info", joinInfo);
        change(groupId, "join", body, callback);
    }

    public void getGroupJoinStatus(final String groupId, final Callback<List<GroupJoinStatusInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    List<GroupJoinStatusInfo> result = new ArrayList<>();
                    // Each element's integer "status" is turned into a GroupJoinApprovalStatus; no
                    // group data is stored here.
                    for (JsonElement e : RceHttpClient.get("groups/" + groupId + "/join_status").getAsJsonArray()) {
                        result.add(new GroupJoinStatusInfo(GroupJoinApprovalInfo.GroupJoinApprovalStatus.valueOf(
                                e.getAsJsonObject().get("status").getAsInt())));
                    }
                    callback.onSuccess(result);
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /** The join requests waiting for the user as a manager. */
    public void getGroupJoinApprovalList(final SimpleResultCallback<List<GroupJoinApprovalInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Always asks the server; approvals are not stored locally.
                    callback.onSuccess(approvals());
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /** The manager lets the requester in (approve) or not; the group is kept as it is then. */
    public void handleGroupJoinApproval(String groupId, String requesterId, boolean approve, BooleanResultCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("requester_id", requesterId);
        // approve picks the approve path, otherwise the reject path; the group in the answer is
        // stored either way.
        change(groupId, approve ? "join_approvals/approve" : "join_approvals/reject", body, callback);
    }

    public void getJoinReceiverUnreadCount(final SimpleResultCallback<Integer> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only PENDING_APPROVAL requests are counted. For example, three requests of
                    // which one is pending give 1.
                    int count = 0;
                    for (GroupJoinApprovalInfo info : approvals()) {
                        count += info.getStatus() == GroupJoinApprovalInfo.GroupJoinApprovalStatus.PENDING_APPROVAL ? 1 : 0;
                    }
                    callback.onSuccess(count);
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /**
     * The server error is passed on to the caller, which reports it through its callback.
     */
    private List<GroupJoinApprovalInfo> approvals() throws RceHttpClient.RceException {
        List<GroupJoinApprovalInfo> result = new ArrayList<>();
        for (JsonElement e : RceHttpClient.get("groups/join_approvals").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            result.add(new GroupJoinApprovalInfo(UserTask.string(o, "group_id"), UserTask.string(o, "requester_id"),
                    GroupJoinApprovalInfo.GroupJoinApprovalStatus.valueOf(o.get("status").getAsInt())));
        }
        return result;
    }

    // ---------------------------------------------------------------- notices

    /** Publishes a notice (a new one when noticeId is null). */
    public void publishGroupNotice(String groupId, String noticeId, String content, BooleanResultCallback callback) {
        JsonObject body = new JsonObject();
        // Gson adds a null noticeId as a JSON null, which asks for a new notice.
        body.addProperty("notice_id", noticeId);
        body.addProperty("content", content);
        change(groupId, "notice", body, callback);
    }

    public void clearGroupNotice(String groupId, BooleanResultCallback callback) {
        // An empty object is posted; the group in the answer carries no notice, so keepGroup
        // stores null and 0 for it.
        change(groupId, "notice/clear", new JsonObject(), callback);
    }

    public void getGroupNotice(final String groupId, final SimpleResultCallback<GroupNoticeInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // Unlike getGroupMemberList, any failure here, network errors included, fails the
                // call without a database fallback.
                try {
                    fetchGroup(groupId);
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                    return;
                }
                GroupNoticeInfo notice = getGroupNoticeFromDb(groupId);
                if (notice == null) {
                    // A group with no stored notice is reported as GROUP_NOTICE_NOT_FOUND, not as
                    // a null success.
                    callback.onFail(RceErrorCode.GROUP_NOTICE_NOT_FOUND);
                } else {
                    callback.onSuccess(notice);
                }
            }
        });
    }

    /** The notice kept with the group (content, publisher and time), or null. */
    public GroupNoticeInfo getGroupNoticeFromDb(String groupId) {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return null;
        }
        // The notice column holds the notice object as JSON text, and notice_update_dt holds its
        // create_dt, both written by keepGroup.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT notice, notice_update_dt FROM t_group WHERE uid = ?", new String[]{groupId});
        GroupNoticeInfo notice = null;
        // A missing row or an empty notice gives null. Only content and creator_id are read from
        // the JSON.
        if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
            JsonObject json = RceHttpClient.GSON.fromJson(cursor.getString(0), JsonObject.class);
            notice = new GroupNoticeInfo(UserTask.string(json, "content"), UserTask.string(json, "creator_id"), cursor.getLong(1));
        }
        cursor.close();
        return notice;
    }

    // ---------------------------------------------------------------- favourites

    public void addFavGroup(final List<String> groupIds, final BooleanResultCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                // keepFavorites empties the table before writing, so the answer is taken as the
                // complete favourite list, not just the added ids.
                body.add("ids", jsonIds(groupIds));
                try {
                    keepFavorites(RceHttpClient.post("favorites/groups/add", body).getAsJsonArray());
                    callback.onSuccess(true);
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    public void deleteFavGroup(final String groupId, final BooleanResultCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                // One id is sent in the same list form as addFavGroup; the answer again replaces
                // the whole table.
                body.add("ids", jsonIds(Collections.singletonList(groupId)));
                try {
                    keepFavorites(RceHttpClient.post("favorites/groups/remove", body).getAsJsonArray());
                    callback.onSuccess(true);
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    public void isFavGroup(final String groupId, final SimpleResultCallback<Boolean> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // Database only; false when favourites were never synced.
                callback.onSuccess(favoriteIdsInDb().contains(groupId));
            }
        });
    }

    /** The favourite groups, as the server has them (kept); from the database when it cannot be reached. */
    public void getFavGroupList(final SimpleResultCallback<List<FavGroupInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // Any failure is only logged and the stored favourites are used, so a server error
                // never fails this call.
                try {
                    keepFavorites(RceHttpClient.get("favorites/groups").getAsJsonArray());
                } catch (RceHttpClient.RceException e) {
                    RceLog.w(TAG, "favourite groups from the database: " + e.getErrorCode());
                }
                List<FavGroupInfo> result = new ArrayList<>();
                // Order is newest first by create_dt. A favourite that is not stored is fetched,
                // and it is skipped when that fetch fails, so the list can be shorter than the
                // stored ids.
                for (String id : favoriteIdsInDb()) {
                    GroupInfo info = groupFromDb(id);
                    if (info == null) {
                        try {
                            info = fetchGroup(id);
                        } catch (RceHttpClient.RceException e) {
                            continue;
                        }
                    }
                    result.add(new FavGroupInfo(info.getId(), info.getName(), info.getPortraitUrl(), info.getMemberCnt()));
                }
                callback.onSuccess(result);
            }
        });
    }

    private void keepFavorites(JsonArray ids) {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Delete and inserts are one transaction, so a reader never sees the table half rebuilt,
        // and a failed insert leaves the old favourites in place.
        db.beginTransaction();
        try {
            db.delete(DbHelper.TABLE_NAME_FAV_GROUP, null, null);
            // Subtracting i keeps the server's order when read back newest first. For example, ids
            // [a, b, c] at now = 1000 get 1000, 999 and 998, and favoriteIdsInDb returns a, b, c.
            long now = System.currentTimeMillis();
            for (int i = 0; i < ids.size(); i++) {
                db.execSQL("INSERT OR REPLACE INTO t_fav_group (group_id, create_dt, update_dt) VALUES (?, ?, ?)",
                        new Object[]{ids.get(i).getAsString(), now - i, now - i});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private List<String> favoriteIdsInDb() {
        // The sort matches the timestamps written by keepFavorites.
        return stringsFromDb("SELECT group_id FROM t_fav_group ORDER BY create_dt DESC", null);
    }

    // ---------------------------------------------------------------- portraits

    public boolean isGroupPortraitExist(String groupId) {
        GroupInfo info = groupFromDb(groupId);
        // True for a server portrait URL or for a locally made portrait that PortraitUtils can
        // find.
        return (info != null && !TextUtils.isEmpty(info.getPortraitUrl())) || PortraitUtils.getGroupPortraitUri(groupId) != null;
    }

    public void generateAndRefreshGroupPortrait(final String groupId, final SimpleResultCallback<Uri> callback) {
        // 120 is passed to assembleAvatar as is. The file's URI is stored as the group's local
        // portrait before the callback gets it.
        PortraitUtils.getInstance().assembleAvatar(groupId, 120, new PortraitUtils.CreatePortraitCallback() {
            @Override
            public void onCreated(Bitmap bitmap, File file) {
                Uri uri = Uri.fromFile(file);
                updateLocalGroupPortrait(groupId, uri.toString());
                callback.onSuccess(uri);
            }

            @Override
            public void onError() {
                // Any failure is reported as MISC_FAILURE.
                callback.onFail(RceErrorCode.MISC_FAILURE);
            }
        });
    }

    public void generateAndRefreshGroupPortrait(GroupInfo groupInfo, SimpleResultCallback<Uri> callback) {
        // groupInfo must not be null; only its id is used.
        generateAndRefreshGroupPortrait(groupInfo.getId(), callback);
    }

    // ---------------------------------------------------------------- server and database

    private void change(final String groupId, final String action, final JsonObject body, final BooleanResultCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every action answers with the full group object, which is stored. The event
                    // is posted before the callback, so listeners see the stored state first.
                    GroupInfo info = keepGroup(RceHttpClient.post("groups/" + groupId + "/" + action, body).getAsJsonObject());
                    EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(info, "manager".equals(action)));
                    callback.onSuccess(true);
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    private void removeLocally(final String groupId, final String action, final BooleanResultCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // On failure the local rows stay and nothing else happens; the answer body of
                    // a success is ignored.
                    RceHttpClient.post("groups/" + groupId + "/" + action, new JsonObject());
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                    return;
                }
                DbHelper dbHelper = getDbHelper();
                if (dbHelper != null) {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // Three separate deletes outside a transaction: the group row, its members and
                    // its favourite entry.
                    db.delete(DbHelper.TABLE_NAME_GROUP, "uid = ?", new String[]{groupId});
                    db.delete(DbHelper.TABLE_NAME_GROUP_MEMBER, "group_id = ?", new String[]{groupId});
                    db.delete(DbHelper.TABLE_NAME_FAV_GROUP, "group_id = ?", new String[]{groupId});
                }
                callback.onSuccess(true);
            }
        });
    }

    private GroupInfo fetchGroup(String groupId) throws RceHttpClient.RceException {
        // A null or empty id fails with INVALID_PARAMETER without a request being made.
        if (TextUtils.isEmpty(groupId)) {
            throw new RceHttpClient.RceException(RceErrorCode.INVALID_PARAMETER, null);
        }
        return keepGroup(RceHttpClient.get("groups/" + groupId).getAsJsonObject());
    }

    /** Keeps a group of a server answer (with its members, when the answer has them). */
    private GroupInfo keepGroup(JsonObject group) {
        // The id is read before the database check, so groupOf can still build a result when no
        // database is available.
        String id = UserTask.string(group, "id");
        DbHelper dbHelper = getDbHelper();
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The group row, its members and their staff records are written in one transaction,
            // so a failure part way keeps the old data.
            db.beginTransaction();
            try {
                String name = UserTask.string(group, "name");
                ContentValues values = new ContentValues();
                values.put("uid", id);
                values.put("name", name);
                values.put("pinyin_initial", SearchUtils.initialSearchableString(name));
                values.put("pinyin_full", SearchUtils.fullSearchableString(name));
                values.put("portrait_url", UserTask.string(group, "portrait_url"));
                values.put("type", group.get("type").getAsInt());
                values.put("depart_id", UserTask.string(group, "depart_id"));
                values.put("company_id", UserTask.string(group, "company_id"));
                values.put("manager_id", UserTask.string(group, "manager_id"));
                values.put("creator_id", UserTask.string(group, "creator_id"));
                JsonObject notice = group.getAsJsonObject("notice");
                values.put("notice", notice == null ? null : notice.toString());
                // Without a notice both columns are reset, null and 0, so an older notice does not
                // linger.
                values.put("notice_update_dt", notice == null ? 0 : notice.get("create_dt").getAsLong());
                values.put("member_count", group.get("member_count").getAsInt());
                values.put("is_mute", group.get("is_mute").getAsBoolean() ? 1 : 0);
                values.put("is_verify", group.get("join_verify").getAsBoolean() ? 1 : 0);
                // The server's dismissed flag becomes group_status 1, which groupsFromDb reads as
                // DISMISS.
                values.put("group_status", group.get("dismissed").getAsBoolean() ? 1 : 0);
                values.put("permission_invite_member", group.get("permission_invite_member").getAsInt());
                values.put("permission_publish_notice", group.get("permission_publish_notice").getAsInt());
                // CONFLICT_REPLACE overwrites the whole row, including a local portrait_url set by
                // updateLocalGroupPortrait.
                db.insertWithOnConflict(DbHelper.TABLE_NAME_GROUP, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // Members are replaced only when the answer has a "members" array; otherwise the
                // stored members stay.
                if (group.has("members")) {
                    db.delete(DbHelper.TABLE_NAME_GROUP_MEMBER, "group_id = ?", new String[]{id});
                    int order = 0;
                    for (JsonElement e : group.getAsJsonArray("members")) {
                        JsonObject member = e.getAsJsonObject();
                        ContentValues row = new ContentValues();
                        row.put("group_id", id);
                        row.put("staff_id", UserTask.string(member, "id"));
                        // gorder keeps the array position. For example, members [x, y] get 0 and
                        // 1, which is the order membersFromDb uses.
                        row.put("gorder", order++);
                        row.put("galias", UserTask.string(member, "nick_name"));
                        row.put("mute_status", member.get("mute_status").getAsInt());
                        db.insert(DbHelper.TABLE_NAME_GROUP_MEMBER, null, row);
                        // Embedded staff records are saved in the same transaction, so
                        // membersFromDb can join their names and portraits.
                        if (member.has("staff")) {
                            UserTask.saveStaff(db, RceHttpClient.GSON.fromJson(member.get("staff"), StaffInfo.class));
                        }
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // Reading back gives the full GroupInfo with members; without a database groupOf returns
        // only the basic fields.
        GroupInfo info = groupFromDb(id);
        return info != null ? info : groupOf(group);
    }

    /**
     * Fills only id, name, portrait, type, manager, creator and member count; mute, verification,
     * status, permissions and members keep the GroupInfo defaults.
     */
    private static GroupInfo groupOf(JsonObject group) {
        GroupInfo info = new GroupInfo();
        info.setId(UserTask.string(group, "id"));
        info.setName(UserTask.string(group, "name"));
        info.setPortraitUrl(UserTask.string(group, "portrait_url"));
        info.setType(GroupInfo.GroupType.valueOf(group.get("type").getAsInt()));
        info.setManagerId(UserTask.string(group, "manager_id"));
        info.setCreatorId(UserTask.string(group, "creator_id"));
        info.setMemberCnt(group.get("member_count").getAsInt());
        return info;
    }

    private GroupInfo groupFromDb(String groupId) {
        // uid is unique by the replace in keepGroup, so at most one row is expected.
        List<GroupInfo> list = groupsFromDb("uid = ?", new String[]{groupId});
        return list.isEmpty() ? null : list.get(0);
    }

    private List<GroupInfo> groupsFromDb(String where, String[] args) {
        List<GroupInfo> result = new ArrayList<>();
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return result;
        }
        // Rows are ordered by pinyin_full. The column order here fixes the cursor indexes 0 to 13
        // read below.
        Cursor cursor = dbHelper.getReadableDatabase().query(DbHelper.TABLE_NAME_GROUP,
                new String[]{"uid", "name", "portrait_url", "type", "depart_id", "company_id", "manager_id", "creator_id",
                        "member_count", "is_mute", "is_verify", "group_status", "permission_invite_member",
                        "permission_publish_notice"}, where, args, null, null, "pinyin_full");
        while (cursor.moveToNext()) {
            GroupInfo info = new GroupInfo();
            info.setId(cursor.getString(0));
            info.setName(cursor.getString(1));
            info.setPortraitUrl(cursor.getString(2));
            info.setType(GroupInfo.GroupType.valueOf(cursor.getInt(3)));
            info.setDepartId(cursor.getString(4));
            info.setOrganizationId(cursor.getString(5));
            info.setManagerId(cursor.getString(6));
            info.setCreatorId(cursor.getString(7));
            info.setMemberCnt(cursor.getInt(8));
            info.setGroupMuteStatus(cursor.getInt(9) == 1 ? GroupMuteStatus.MUTE_ON : GroupMuteStatus.MUTE_OFF);
            info.setJoinVerify(cursor.getInt(10) == 1 ? GroupJoinVerify.VERIFY_ON : GroupJoinVerify.VERIFY_OFF);
            info.setGroupStatus(cursor.getInt(11) == 1 ? GroupStatus.DISMISS : GroupStatus.NORMAL);
            info.setPermissionLevelForInviteMember(cursor.getInt(12));
            info.setPermissionLevelForPublishNotice(cursor.getInt(13));
            result.add(info);
        }
        cursor.close();
        // Members are loaded after the cursor is closed, with one query per group.
        for (GroupInfo info : result) {
            info.setMembers(membersFromDb(info.getId()));
        }
        return result;
    }

    private List<GroupMemberInfo> membersFromDb(String groupId) {
        List<GroupMemberInfo> result = new ArrayList<>();
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return result;
        }
        // The LEFT JOIN keeps members whose staff is not stored; their name and portrait come back
        // null.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT m.staff_id, m.galias, m.mute_status, s.name, "
                + "s.portrait_url, s.executive_level FROM t_group_member m LEFT JOIN t_staff s ON s.uid = m.staff_id "
                + "WHERE m.group_id = ? ORDER BY m.gorder", new String[]{groupId});
        while (cursor.moveToNext()) {
            GroupMemberInfo member = new GroupMemberInfo();
            member.setId(cursor.getString(0));
            member.setNickName(cursor.getString(1));
            // Stored values above 2 are clamped to MUTE_BLACKLIST; for example 5 gives index 2.
            member.setMemberMuteStatus(GroupMemberMuteStatus.values()[Math.min(cursor.getInt(2), 2)]);
            member.setName(cursor.getString(3));
            member.setPortraitUrl(cursor.getString(4));
            member.setExecutive(cursor.getInt(5) > 0);
            result.add(member);
        }
        cursor.close();
        return result;
    }
}
