/*
 * Each public lookup, search or change wraps its work in a runInBackground runnable and answers
 * through the caller's callback; SimpleResultCallback ones reach the UI thread. Server answers
 * pass through keepStaff, saveStaff or fetchRobot into t_staff and t_robot, and most answers are
 * read back through queryStaff, so the database shapes what callers see. Searches load rows and
 * match them in memory with SearchUtils. Star contacts are mirrored into t_fav_contact after each
 * server change or sync. When getDbHelper gives null, reads come back empty or null and writes are
 * skipped, but server calls still run.
 */
package cn.rongcloud.rce.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.SearchPositionInfo;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.net.RceHttpClient;
import cn.rongcloud.rce.lib.utils.SearchUtils;

import io.rong.eventbus.EventBus;

/**
 * Staff members and robots: looked up in the user's database first (t_staff, t_robot) and fetched
 * from the app server when missing, searched in the database, plus the user's star contacts and
 * aliases.
 */
public class UserTask extends ITask {
    private static final UserTask INSTANCE = new UserTask();

    /**
     * CopyOnWriteArrayList lets observers be added or removed, even from inside their own
     * callback, while the UI-thread loops in notifyStaffChanged and onStarContactChanged iterate a
     * stable snapshot.
     */
    private final List<StaffChangedObserver> staffChangedObservers = new CopyOnWriteArrayList<>();
    private final List<StarContactChangedObserver> starContactChangedObservers = new CopyOnWriteArrayList<>();

    /** Hears of changes to the user's own staff info (the "me" header). */
    public interface StaffChangedObserver {
        void onChanged(StaffInfo staffInfo);
    }

    /**
     * Carries no data, so a listener that needs the new list has to ask for it again.
     */
    public interface StarContactChangedObserver {
        void onStarContactChanged();
    }

    private UserTask() {
    }

    public static UserTask getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- staff lookups

    /** From the database when it is there, else from the server (and kept). */
    public void getStaffInfo(final String staffId, final SimpleResultCallback<StaffInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // A database hit answers at once with no server check, so a stale row stays until
                // something else refreshes it.
                StaffInfo staffInfo = getStaffInfoFromDB(staffId);
                if (staffInfo != null) {
                    callback.onSuccess(staffInfo);
                    return;
                }
                try {
                    // fetchStaff rejects an empty id with INVALID_PARAMETER before any request and
                    // writes the server's answer to t_staff.
                    callback.onSuccess(fetchStaff(staffId));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /**
     * Answers twice: localCallback with what the database has (not at all when it has nothing:
     * its caller reads the answer), then serverCallback with the server's current info, which is kept.
     */
    public void getStaffInfo(final String staffId, final SimpleResultCallback<StaffInfo> localCallback,
                             final SimpleResultCallback<StaffInfo> serverCallback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // The database is read before the server is asked, so the local answer, when there
                // is one, is handed on first.
                StaffInfo local = getStaffInfoFromDB(staffId);
                if (localCallback != null && local != null) {
                    localCallback.onSuccess(local);
                }
                // The server is asked even when the database already answered; either callback may
                // be null and is then skipped.
                try {
                    StaffInfo staffInfo = fetchStaff(staffId);
                    if (serverCallback != null) {
                        serverCallback.onSuccess(staffInfo);
                    }
                } catch (RceHttpClient.RceException e) {
                    if (serverCallback != null) {
                        serverCallback.onFail(e.getErrorCode());
                    }
                }
            }
        });
    }

    /** The staff member as the database has it, or null. */
    public StaffInfo getStaffInfoFromDB(String staffId) {
        DbHelper dbHelper = getDbHelper();
        // No database or a null id gives null rather than a query.
        if (dbHelper == null || staffId == null) {
            return null;
        }
        List<StaffInfo> list = queryStaff(dbHelper.getReadableDatabase(), "uid = ?", new String[]{staffId});
        // Should more than one row share the uid, the first in name_pinyin_full order wins.
        return list.isEmpty() ? null : list.get(0);
    }

    /** The staff members the database has, in the order of the ids. */
    public List<StaffInfo> getStaffInfoList(List<String> staffIds) {
        // One query per id. Ids with no row are dropped silently, so the list can be shorter than
        // the input, and a repeated id appears twice.
        List<StaffInfo> result = new ArrayList<>();
        for (String id : staffIds) {
            StaffInfo staffInfo = getStaffInfoFromDB(id);
            if (staffInfo != null) {
                result.add(staffInfo);
            }
        }
        return result;
    }

    /** Like getStaffInfoList(ids), with the missing ones fetched from the server first. */
    public void getStaffInfoList(final List<String> staffIds, final Callback<List<StaffInfo>> callback) {
        // The callback here is a plain Callback, so it is called on this runnable's thread unless
        // the caller passes a SimpleResultCallback.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // Only the ids the database lacks go to the server, in one batch request.
                List<String> missing = new ArrayList<>();
                for (String id : staffIds) {
                    if (getStaffInfoFromDB(id) == null) {
                        missing.add(id);
                    }
                }
                if (!missing.isEmpty()) {
                    try {
                        fetchStaffs(missing);
                    } catch (RceHttpClient.RceException e) {
                        // A failed batch ends the whole call with onFail, even if some ids were
                        // already in the database.
                        callback.onFail(e.getErrorCode());
                        return;
                    }
                }
                // The answer is read back from the database rather than taken from fetchStaffs'
                // return. Ids the server did not know are therefore left out, and without a
                // database the list is empty.
                callback.onSuccess(getStaffInfoList(staffIds));
            }
        });
    }

    /** The server's current info of the staff members, kept in the database. */
    public void getBatchStaffInfoFromServer(final List<String> staffIds, final SimpleResultCallback<List<StaffInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Always asks the server, whatever the database holds; each returned staff
                    // member is written to t_staff on the way.
                    callback.onSuccess(fetchStaffs(staffIds));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /** The staff member with this mobile number (database, else a server search), or null. */
    public void getStaffInfoByPhoneNumber(final String phoneNumber, final SimpleResultCallback<StaffInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Success can carry null when neither the database nor the server search has
                    // an exact mobile match.
                    callback.onSuccess(staffByPhone(phoneNumber));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    public void getStaffInfoListByPhoneNumber(final List<String> phoneNumbers, final SimpleResultCallback<List<StaffInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<StaffInfo> result = new ArrayList<>();
                try {
                    // Numbers are resolved one by one, each possibly with its own server search.
                    // The first server failure discards what was found and ends with onFail.
                    for (String phoneNumber : phoneNumbers) {
                        StaffInfo staffInfo = staffByPhone(phoneNumber);
                        // Numbers with no match are skipped, so positions in the result no longer
                        // line up with the input list.
                        if (staffInfo != null) {
                            result.add(staffInfo);
                        }
                    }
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                    return;
                }
                callback.onSuccess(result);
            }
        });
    }

    private StaffInfo staffByPhone(String phoneNumber) throws RceHttpClient.RceException {
        // Empty or null numbers return null without touching the database or the server.
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        DbHelper dbHelper = getDbHelper();
        if (dbHelper != null) {
            // This is an exact match on the mobile column; a local hit avoids the network
            // entirely.
            List<StaffInfo> list = queryStaff(dbHelper.getReadableDatabase(), "mobile = ?", new String[]{phoneNumber});
            if (!list.isEmpty()) {
                return list.get(0);
            }
        }
        // The server search treats the number as a keyword and may return people whose data merely
        // contain it. searchOnServer still writes every result to t_staff, but only an exact
        // mobile match is returned.
        for (StaffInfo staffInfo : searchOnServer(phoneNumber)) {
            if (phoneNumber.equals(staffInfo.getMobile())) {
                return staffInfo;
            }
        }
        return null;
    }

    /** Ids of the staff with an executive level, from the database. */
    public void getAllExecutiveIds(final SimpleResultCallback<TreeSet<String>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // The TreeSet sorts the ids and collapses duplicates; no server call is made.
                callback.onSuccess(new TreeSet<>(stringsFromDb("SELECT uid FROM t_staff WHERE executive_level > ?",
                        new String[]{"0"})));
            }
        });
    }

    // ---------------------------------------------------------------- robots

    public UserBasicInfo getRobotUserInfoFromDb(String robotId) {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null || robotId == null) {
            return null;
        }
        // Columns are read by position (uid, name, portrait_url, user_type), so the SELECT list
        // and the getString/getInt indexes must change together.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT uid, name, portrait_url, user_type FROM t_robot WHERE uid = ?", new String[]{robotId});
        UserBasicInfo info = null;
        // Only the first row is used; no row leaves info null.
        if (cursor.moveToFirst()) {
            info = new UserBasicInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    UserType.valueOf(cursor.getInt(3)));
        }
        cursor.close();
        return info;
    }

    public void getRobotUserInfoFromServer(final String robotId, final SimpleResultCallback<UserBasicInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Skips the database read but still stores the server's answer through
                    // fetchRobot.
                    callback.onSuccess(fetchRobot(robotId));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /** From the database when it is there, else from the server. */
    public void getRobotUserInfo(final String robotId, final SimpleResultCallback<UserBasicInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // As with getStaffInfo, a stored robot is returned without checking the server.
                UserBasicInfo info = getRobotUserInfoFromDb(robotId);
                if (info != null) {
                    callback.onSuccess(info);
                    return;
                }
                try {
                    callback.onSuccess(fetchRobot(robotId));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    private UserBasicInfo fetchRobot(String robotId) throws RceHttpClient.RceException {
        // An empty or null id fails with INVALID_PARAMETER before any request is made.
        if (TextUtils.isEmpty(robotId)) {
            throw new RceHttpClient.RceException(RceErrorCode.INVALID_PARAMETER, null);
        }
        JsonObject robot = RceHttpClient.get("robots/" + robotId).getAsJsonObject();
        String name = string(robot, "name");
        String portrait = string(robot, "portrait_url");
        // A missing user_type falls back to UserType.ROBOT's value, so the stored row always has a
        // type.
        UserType type = UserType.valueOf(robot.has("user_type") ? robot.get("user_type").getAsInt() : UserType.ROBOT.getValue());
        DbHelper dbHelper = getDbHelper();
        // Without a database the robot is still returned, just not kept.
        if (dbHelper != null) {
            ContentValues values = new ContentValues();
            values.put("uid", robotId);
            values.put("name", name);
            // The derived searchable forms go into the name_pinyin columns, as saveStaff does for
            // staff rows.
            values.put("name_pinyin_initial", SearchUtils.initialSearchableString(name));
            values.put("name_pinyin_full", SearchUtils.fullSearchableString(name));
            values.put("portrait_url", portrait);
            values.put("user_type", type.getValue());
            // CONFLICT_REPLACE drops any row that clashes on a unique key and inserts this one, so
            // a refetch overwrites the old robot instead of failing.
            dbHelper.getWritableDatabase().insertWithOnConflict(DbHelper.TABLE_NAME_ROBOT, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
        return new UserBasicInfo(robotId, name, portrait, type);
    }

    // ---------------------------------------------------------------- searches (database)

    /** Staff whose name, alias or their pinyin match the keyword; the server is asked first. */
    public void searchStaff(final String keyword, final SimpleResultCallback<List<SearchStaffInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // This call only refreshes t_staff with the server's matches. Its return value
                    // is dropped and a failure is ignored, so the answer below always comes from
                    // the database.
                    searchOnServer(keyword);
                } catch (RceHttpClient.RceException e) {
                    // the database still answers with what it has
                }
                // An empty keyword gives an empty list, since both searchOnServer and
                // searchStaffInDb return early on it.
                callback.onSuccess(searchStaffInDb(keyword, null));
            }
        });
    }

    public void searchStaffAndFileRobotFromDb(final String keyword, final String fileRobotId,
                                              final SimpleResultCallback<List<SearchStaffInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // No server call here; only rows already in the database are searched.
                List<SearchStaffInfo> result = searchStaffInDb(keyword, null);
                // A null or unknown robot id leaves the staff results as they are.
                UserBasicInfo robot = getRobotUserInfoFromDb(fileRobotId);
                if (robot != null) {
                    // Only the robot's name is matched; a null result from SearchUtils skips the
                    // robot.
                    int[] match = SearchUtils.match(robot.getName(), keyword);
                    if (match != null) {
                        SearchStaffInfo info = new SearchStaffInfo();
                        info.setId(robot.getId());
                        info.setName(robot.getName());
                        info.setPortraitUrl(robot.getPortraitUrl());
                        info.setNameMatch(match[0], match[1]);
                        // A matching robot is put ahead of every staff result.
                        result.add(0, info);
                    }
                }
                callback.onSuccess(result);
            }
        });
    }

    /** Members of the group (t_group_member) whose name or alias match. */
    public void searchStaffFromGroup(final String keyword, final String groupId,
                                     final SimpleResultCallback<List<SearchStaffInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // First pass: the ordinary name and alias search, limited to the group's staff_id
                // list.
                List<SearchStaffInfo> result = searchStaffInDb(keyword,
                        stringsFromDb("SELECT staff_id FROM t_group_member WHERE group_id = ?", new String[]{groupId}));
                // A member whose nickname in the group holds the keyword shows as "nickname(name)".
                DbHelper dbHelper = getDbHelper();
                // The nickname pass needs a keyword; with an empty one, the empty first pass is
                // the answer.
                if (dbHelper != null && !TextUtils.isEmpty(keyword)) {
                    // escapeLike together with ESCAPE '/' keeps %, _ and / in the keyword literal,
                    // so '%' + keyword + '%' is a plain substring test. SQLite's LIKE ignores
                    // ASCII case.
                    Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT staff_id, galias FROM t_group_member "
                            + "WHERE group_id = ? AND galias LIKE ? ESCAPE '/'", new String[]{groupId, "%" + escapeLike(keyword) + "%"});
                    while (cursor.moveToNext()) {
                        // A member with no t_staff row yields nothing here and is left out of the
                        // nickname results.
                        for (StaffInfo staffInfo : queryStaff(dbHelper.getReadableDatabase(), "uid = ?", new String[]{cursor.getString(0)})) {
                            // Walking backwards lets remove(i) run without skipping the next
                            // entry. The member's first-pass entry, if any, is dropped, so it
                            // appears once, now at the end of the list.
                            for (int i = result.size() - 1; i >= 0; i--) {
                                if (result.get(i).getId().equals(staffInfo.getUserId())) {
                                    result.remove(i);
                                }
                            }
                            SearchStaffInfo info = toSearchInfo(staffInfo);
                            // The match is recomputed with SearchUtils on the nickname itself and
                            // stored as the alias match, replacing the alias copied from t_staff.
                            int[] match = SearchUtils.match(cursor.getString(1), keyword);
                            info.setAlias(cursor.getString(1));
                            info.setAliasMatch(match[0], match[1]);
                            result.add(info);
                        }
                    }
                    cursor.close();
                }
                callback.onSuccess(result);
            }
        });
    }

    public void searchStaffInList(final String keyword, final List<String> staffIds,
                                  final SimpleResultCallback<List<SearchStaffInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // A null staffIds searches every staff row.
                callback.onSuccess(searchStaffInDb(keyword, staffIds));
            }
        });
    }

    /** Staff whose account (extra3) contains the keyword. */
    public void searchStaffInfoByExtra3(final String keyword, final SimpleResultCallback<List<StaffInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<StaffInfo> result = new ArrayList<>();
                DbHelper dbHelper = getDbHelper();
                // An empty keyword or no database leaves the list empty. Otherwise LIKE does a
                // substring match on vchar_p3 that ignores ASCII case.
                if (dbHelper != null && !TextUtils.isEmpty(keyword)) {
                    result = queryStaff(dbHelper.getReadableDatabase(), "vchar_p3 LIKE ? ESCAPE '/'",
                            new String[]{"%" + escapeLike(keyword) + "%"});
                }
                callback.onSuccess(result);
            }
        });
    }

    /** The staff holding exactly this position (duty). */
    public void searchStaffInDuty(final String position, final SimpleResultCallback<List<SearchStaffInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<SearchStaffInfo> result = new ArrayList<>();
                DbHelper dbHelper = getDbHelper();
                if (dbHelper != null) {
                    // This is exact equality on duty, with no pattern. Results keep
                    // name_pinyin_full order and carry no match ranges.
                    for (StaffInfo staffInfo : queryStaff(dbHelper.getReadableDatabase(), "duty = ?", new String[]{position})) {
                        result.add(toSearchInfo(staffInfo));
                    }
                }
                callback.onSuccess(result);
            }
        });
    }

    /** One entry per matching position, with the number of staff holding it. */
    public void searchPosition(final String keyword, final SimpleResultCallback<List<SearchStaffInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<SearchStaffInfo> result = new ArrayList<>();
                // The count comes from SearchPositionInfo; the staff ids gathered in positionsInDb
                // are not passed on.
                for (SearchPositionInfo position : positionsInDb(keyword)) {
                    SearchStaffInfo info = new SearchStaffInfo();
                    info.setPosition(position.getPosition());
                    info.setCount(position.getCount());
                    info.setPositionMatch(position.getPositionMatchStart(), position.getPositionMatchEnd());
                    result.add(info);
                }
                callback.onSuccess(result);
            }
        });
    }

    public void searchPositionInfosFromDb(final String keyword, final SimpleResultCallback<List<SearchPositionInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // Gives the same position list as searchPosition, but with each position's staff
                // ids still attached.
                callback.onSuccess(positionsInDb(keyword));
            }
        });
    }

    private List<SearchPositionInfo> positionsInDb(String keyword) {
        Map<String, SearchPositionInfo> positions = new LinkedHashMap<>();
        DbHelper dbHelper = getDbHelper();
        // An empty keyword or no database gives an empty list, not null.
        if (dbHelper == null || TextUtils.isEmpty(keyword)) {
            return new ArrayList<>();
        }
        // Every staff row with a non-empty duty is loaded, and the matching is done in memory by
        // SearchUtils, not by SQL.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT uid, duty FROM t_staff WHERE duty IS NOT NULL AND duty != '' ORDER BY duty_pinyin_full", null);
        while (cursor.moveToNext()) {
            String duty = cursor.getString(1);
            int[] match = SearchUtils.match(duty, keyword);
            if (match == null) {
                continue;
            }
            // Rows are grouped by the exact duty string, and the LinkedHashMap keeps first-seen
            // order, that is duty_pinyin_full order. Example: rows (a, Engineer), (b, Engineer),
            // (c, Manager) with a keyword matching only Engineer give one entry holding ids a and
            // b.
            SearchPositionInfo info = positions.get(duty);
            if (info == null) {
                info = new SearchPositionInfo();
                info.setPosition(duty);
                // The match range is taken from the first row; later rows with the same duty
                // string give the same range.
                info.setPositionMatch(match[0], match[1]);
                positions.put(duty, info);
            }
            info.getSearchStaffIds().add(cursor.getString(0));
        }
        cursor.close();
        return new ArrayList<>(positions.values());
    }

    private List<SearchStaffInfo> searchStaffInDb(String keyword, List<String> withinIds) {
        List<SearchStaffInfo> result = new ArrayList<>();
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null || TextUtils.isEmpty(keyword)) {
            return result;
        }
        // The whole staff table is loaded and filtered in memory. withinIds.contains is a linear
        // scan, so the cost grows with table size times list size.
        for (StaffInfo staffInfo : queryStaff(dbHelper.getReadableDatabase(), null, null)) {
            if (withinIds != null && !withinIds.contains(staffInfo.getUserId())) {
                continue;
            }
            int[] nameMatch = SearchUtils.match(staffInfo.getName(), keyword);
            int[] aliasMatch = SearchUtils.match(staffInfo.getAlias(), keyword);
            // A row is kept when either its name or its alias matches; each range is set only for
            // the part that matched.
            if (nameMatch == null && aliasMatch == null) {
                continue;
            }
            SearchStaffInfo info = toSearchInfo(staffInfo);
            if (nameMatch != null) {
                info.setNameMatch(nameMatch[0], nameMatch[1]);
            }
            if (aliasMatch != null) {
                info.setAliasMatch(aliasMatch[0], aliasMatch[1]);
            }
            result.add(info);
        }
        return result;
    }

    /**
     * Copies display fields only; match ranges are left for the caller to set.
     */
    private static SearchStaffInfo toSearchInfo(StaffInfo staffInfo) {
        SearchStaffInfo info = new SearchStaffInfo();
        info.setId(staffInfo.getUserId());
        info.setName(staffInfo.getName());
        info.setAlias(staffInfo.getAlias());
        info.setPortraitUrl(staffInfo.getPortraitUrl());
        info.setDepartName(staffInfo.getDepartmentName());
        info.setExecutive(staffInfo.isExecutive());
        info.setPhoneNumber(staffInfo.getMobile());
        info.setPosition(staffInfo.getDuty());
        return info;
    }

    // ---------------------------------------------------------------- changes

    /** Sets the user's own alias for a staff member (the server keeps one per viewer). */
    public void updateStaffAlias(final String staffId, final String alias, final BooleanResultCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("alias", alias);
                try {
                    // The server's answer replaces the t_staff row before anyone is told, so
                    // listeners reading the database see the new alias.
                    StaffInfo staffInfo = keepStaff(RceHttpClient.post("staffs/" + staffId + "/alias", body).getAsJsonObject());
                    // The event carries the alias as requested, not as the server echoed it.
                    EventBus.getDefault().post(new Event.AliasChangedEvent(staffId, alias));
                    // Observers only hear of the change when staffId is the id CacheTask holds for
                    // the user; see notifyStaffChanged.
                    notifyStaffChanged(staffInfo);
                    callback.onSuccess(true);
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /** Makes companyId the staff member's main company. */
    public void updateStaffCompanyId(final String staffId, final String companyId, final BooleanResultCallback callback) {
        // The body is built on the caller's thread; the request itself runs in updateStaff's
        // runnable.
        JsonObject body = new JsonObject();
        body.addProperty("company_id", companyId);
        updateStaff(staffId, body, new Event.StaffCompanyUpdateEvent(), callback);
    }

    public void updateStaffPortrait(String staffId, String portraitUrl, String portraitBigUrl, BooleanResultCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("portrait_url", portraitUrl);
        body.addProperty("portrait_big_url", portraitBigUrl);
        // A null event makes updateStaff post a StaffInfoUpdateEvent carrying the server's new
        // info.
        updateStaff(staffId, body, null, callback);
    }

    private void updateStaff(final String staffId, final JsonObject body, final Object event,
                             final BooleanResultCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Steps run in this order: store the server's answer, refresh CacheTask's own
                    // copy when it is the user, post the event, notify observers, then answer the
                    // caller. A server failure stops before any of them.
                    StaffInfo staffInfo = keepStaff(RceHttpClient.post("staffs/" + staffId, body).getAsJsonObject());
                    if (staffId.equals(CacheTask.getInstance().getUserId())) {
                        CacheTask.getInstance().cacheMyStaffInfo(staffInfo);
                    }
                    EventBus.getDefault().post(event != null ? event : new Event.StaffInfoUpdateEvent(staffInfo));
                    notifyStaffChanged(staffInfo);
                    callback.onSuccess(true);
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    public void addStaffChangedObserverObserver(StaffChangedObserver observer) {
        // Duplicate registrations, judged by equals, are ignored.
        if (!staffChangedObservers.contains(observer)) {
            staffChangedObservers.add(observer);
        }
    }

    public void removeStaffChangedObserver(StaffChangedObserver observer) {
        staffChangedObservers.remove(observer);
    }

    private void notifyStaffChanged(final StaffInfo staffInfo) {
        // Only changes to the id CacheTask holds as the user reach the observers; all others
        // return silently.
        if (!staffInfo.getUserId().equals(CacheTask.getInstance().getUserId())) {
            return;
        }
        // Delivered on the UI handler, so observers run on the main looper in posting order.
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (StaffChangedObserver observer : staffChangedObservers) {
                    observer.onChanged(staffInfo);
                }
            }
        });
    }

    // ---------------------------------------------------------------- star contacts

    public void addStarContact(String staffId, BooleanResultCallback callback) {
        changeStar(staffId, true, callback);
    }

    public void deleteStarContact(String staffId, BooleanResultCallback callback) {
        changeStar(staffId, false, callback);
    }

    private void changeStar(final String staffId, final boolean star, final BooleanResultCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("id", staffId);
                try {
                    // The server is changed first; on failure, the database and observers are left
                    // untouched.
                    RceHttpClient.post(star ? "favorites/staffs/add" : "favorites/staffs/remove", body);
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                    return;
                }
                DbHelper dbHelper = getDbHelper();
                if (dbHelper != null) {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    if (star) {
                        // Setting create_dt to now places a new star at the head of the list,
                        // which starContactsInDb reads by create_dt descending.
                        long now = System.currentTimeMillis();
                        db.execSQL("INSERT OR REPLACE INTO t_fav_contact (contact_id, create_dt, update_dt) VALUES (?, ?, ?)",
                                new Object[]{staffId, now, now});
                    } else {
                        // Removing a star that is not there deletes no rows and still reports
                        // success.
                        db.delete(DbHelper.TABLE_NAME_FAV_CONTACT, "contact_id = ?", new String[]{staffId});
                    }
                }
                // The caller is answered first, then the star observers through the UI handler.
                callback.onSuccess(true);
                onStarContactChanged();
            }
        });
    }

    /** True when the staff member is one of the user's star contacts (as the server has them). */
    public void isStarContact(final String staffId, final BooleanResultCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each check downloads the full list and rewrites t_fav_contact; the answer
                    // comes from that download, never from the cached table.
                    callback.onSuccess(syncStarContacts().contains(staffId));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /** The star contacts, newest first; from the database when the server cannot be reached. */
    public void getStarContactList(final SimpleResultCallback<List<StaffInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<String> ids;
                try {
                    // On a server failure the cached list in t_fav_contact is used instead, so an
                    // offline user still sees the last synced stars.
                    ids = syncStarContacts();
                } catch (RceHttpClient.RceException e) {
                    ids = starContactsInDb();
                }
                List<String> missing = new ArrayList<>();
                for (String id : ids) {
                    // Star contacts with no staff row in the database are collected here and
                    // fetched in one batch.
                    if (getStaffInfoFromDB(id) == null) {
                        missing.add(id);
                    }
                }
                try {
                    if (!missing.isEmpty()) {
                        fetchStaffs(missing);
                    }
                } catch (RceHttpClient.RceException e) {
                    // the ones the database has are still listed
                }
                // Read back from the database in the ids' order; ids still missing after the fetch
                // are dropped.
                callback.onSuccess(getStaffInfoList(ids));
            }
        });
    }

    /**
     * Duplicate registrations, judged by equals, are ignored.
     */
    public void addStarContactChangedObserver(StarContactChangedObserver observer) {
        if (!starContactChangedObservers.contains(observer)) {
            starContactChangedObservers.add(observer);
        }
    }

    public void removeStarContactChangedObserver(StarContactChangedObserver observer) {
        starContactChangedObservers.remove(observer);
    }

    /** Tells the star contact observers (on the UI thread) that the list changed. */
    public void onStarContactChanged() {
        // Posted to the UI handler, so it can be called from any thread; changeStar calls it from
        // its runnable after answering.
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (StarContactChangedObserver observer : starContactChangedObservers) {
                    observer.onStarContactChanged();
                }
            }
        });
    }

    private List<String> syncStarContacts() throws RceHttpClient.RceException {
        // The server answers with a flat JSON array of staff id strings.
        JsonArray array = RceHttpClient.get("favorites/staffs").getAsJsonArray();
        List<String> ids = new ArrayList<>();
        for (JsonElement element : array) {
            ids.add(element.getAsString());
        }
        DbHelper dbHelper = getDbHelper();
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The delete and the inserts commit together. If an insert throws, endTransaction
            // without setTransactionSuccessful rolls back, and the old list stays.
            db.beginTransaction();
            try {
                db.delete(DbHelper.TABLE_NAME_FAV_CONTACT, null, null);
                long now = System.currentTimeMillis();
                for (int i = 0; i < ids.size(); i++) {
                    // Timestamps count down from now so that create_dt descending returns the
                    // server's order: with now = 1000 and ids [x, y, z], the rows get 1000, 999
                    // and 998.
                    db.execSQL("INSERT OR REPLACE INTO t_fav_contact (contact_id, create_dt, update_dt) VALUES (?, ?, ?)",
                            new Object[]{ids.get(i), now - i, now - i});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return ids;
    }

    private List<String> starContactsInDb() {
        // This reads the order written by syncStarContacts and changeStar, highest create_dt
        // first.
        return stringsFromDb("SELECT contact_id FROM t_fav_contact ORDER BY create_dt DESC", null);
    }

    // ---------------------------------------------------------------- server and database

    private StaffInfo fetchStaff(String staffId) throws RceHttpClient.RceException {
        // An empty or null id fails with INVALID_PARAMETER without a request.
        if (TextUtils.isEmpty(staffId)) {
            throw new RceHttpClient.RceException(RceErrorCode.INVALID_PARAMETER, null);
        }
        return keepStaff(RceHttpClient.get("staffs/" + staffId).getAsJsonObject());
    }

    private List<StaffInfo> fetchStaffs(List<String> staffIds) throws RceHttpClient.RceException {
        JsonObject body = new JsonObject();
        // The ids go out in one POST; each staff member in the answer array is written to t_staff
        // and returned in the server's order.
        body.add("ids", jsonIds(staffIds));
        return keepStaffs(RceHttpClient.post("staffs/batch", body).getAsJsonArray());
    }

    private List<StaffInfo> searchOnServer(String keyword) throws RceHttpClient.RceException {
        // An empty keyword returns an empty, immutable list without a request.
        if (TextUtils.isEmpty(keyword)) {
            return Collections.emptyList();
        }
        try {
            // The keyword is URL-encoded so spaces and non-ASCII characters survive the query
            // string; every match is kept in t_staff.
            return keepStaffs(RceHttpClient.get("staffs/search?keyword="
                    + java.net.URLEncoder.encode(keyword, "UTF-8")).getAsJsonArray());
        } catch (java.io.UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch does not occur in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    private List<StaffInfo> keepStaffs(JsonArray array) {
        List<StaffInfo> result = new ArrayList<>();
        for (JsonElement element : array) {
            result.add(keepStaff(element.getAsJsonObject()));
        }
        return result;
    }

    /** Reads a staff member of a server answer and keeps it in the database. */
    StaffInfo keepStaff(JsonObject json) {
        // Gson maps the server's field names onto StaffInfo; without a database the parsed info is
        // still returned, just not stored.
        StaffInfo staffInfo = RceHttpClient.GSON.fromJson(json, StaffInfo.class);
        DbHelper dbHelper = getDbHelper();
        if (dbHelper != null) {
            saveStaff(dbHelper.getWritableDatabase(), staffInfo);
        }
        return staffInfo;
    }

    /**
     * Takes the database as a parameter, so a caller can run several saves inside its own
     * transaction.
     */
    static void saveStaff(SQLiteDatabase db, StaffInfo staffInfo) {
        ContentValues values = new ContentValues();
        values.put("uid", staffInfo.getUserId());
        values.put("name", staffInfo.getName());
        // Name, alias and duty each get initial and full searchable forms; queryStaff sorts by
        // name_pinyin_full and positionsInDb by duty_pinyin_full.
        values.put("name_pinyin_initial", SearchUtils.initialSearchableString(staffInfo.getName()));
        values.put("name_pinyin_full", SearchUtils.fullSearchableString(staffInfo.getName()));
        values.put("alias", staffInfo.getAlias());
        values.put("alias_pinyin_initial", SearchUtils.initialSearchableString(staffInfo.getAlias()));
        values.put("alias_pinyin_full", SearchUtils.fullSearchableString(staffInfo.getAlias()));
        values.put("email", staffInfo.getEmail());
        values.put("mobile", staffInfo.getMobile());
        values.put("tel", staffInfo.getTel());
        values.put("portrait_url", staffInfo.getPortraitUrl());
        values.put("portrait_big_url", staffInfo.getPortraitBigUrl());
        values.put("depart_id", staffInfo.getDepartId());
        values.put("company_id", staffInfo.getCompanyId());
        values.put("duty", staffInfo.getDuty());
        values.put("duty_pinyin_initial", SearchUtils.initialSearchableString(staffInfo.getDuty()));
        values.put("duty_pinyin_full", SearchUtils.fullSearchableString(staffInfo.getDuty()));
        values.put("version", staffInfo.getVersion());
        values.put("supervisor_id", staffInfo.getSupervisorId());
        values.put("supervisor_name", staffInfo.getSupervisorName());
        values.put("user_type", staffInfo.getUserType().getValue());
        values.put("state", staffInfo.getState());
        values.put("executive_level", staffInfo.getExecutiveLevel());
        values.put("vchar_p3", staffInfo.getExtra3());
        // Department name and path have no columns of their own; they travel as a small JSON
        // object in extra, which queryStaff reads back.
        JsonObject extra = new JsonObject();
        extra.addProperty("depart_name", staffInfo.getDepartmentName());
        extra.addProperty("depart_path", staffInfo.getDepartPath());
        values.put("extra", extra.toString());
        // CONFLICT_REPLACE replaces a row that clashes on a unique key instead of failing the
        // insert.
        db.insertWithOnConflict(DbHelper.TABLE_NAME_STAFF, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    static List<StaffInfo> queryStaff(SQLiteDatabase db, String where, String[] args) {
        List<StaffInfo> result = new ArrayList<>();
        // A null where reads every row. Rows come back ordered by name_pinyin_full, which fixes
        // the order of every search built on this.
        Cursor cursor = db.query(DbHelper.TABLE_NAME_STAFF, null, where, args, null, null, "name_pinyin_full");
        while (cursor.moveToNext()) {
            StaffInfo staffInfo = new StaffInfo();
            // Columns are found by name, so the table's column order does not matter here.
            staffInfo.setId(cursor.getString(cursor.getColumnIndex("uid")));
            staffInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            staffInfo.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
            staffInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            staffInfo.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
            staffInfo.setTel(cursor.getString(cursor.getColumnIndex("tel")));
            staffInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            staffInfo.setPortraitBigUrl(cursor.getString(cursor.getColumnIndex("portrait_big_url")));
            staffInfo.setDepartId(cursor.getString(cursor.getColumnIndex("depart_id")));
            staffInfo.setCompanyId(cursor.getString(cursor.getColumnIndex("company_id")));
            staffInfo.setDuty(cursor.getString(cursor.getColumnIndex("duty")));
            staffInfo.setVersion(cursor.getLong(cursor.getColumnIndex("version")));
            staffInfo.setSupervisorId(cursor.getString(cursor.getColumnIndex("supervisor_id")));
            staffInfo.setSupervisorName(cursor.getString(cursor.getColumnIndex("supervisor_name")));
            // user_type is stored by saveStaff as the enum's int value and turned back here with
            // UserType.valueOf.
            staffInfo.setUserType(UserType.valueOf(cursor.getInt(cursor.getColumnIndex("user_type"))));
            staffInfo.setState(cursor.getInt(cursor.getColumnIndex("state")));
            staffInfo.setExecutiveLevel(cursor.getInt(cursor.getColumnIndex("executive_level")));
            staffInfo.setExtra3(cursor.getString(cursor.getColumnIndex("vchar_p3")));
            String extra = cursor.getString(cursor.getColumnIndex("extra"));
            // A null or empty extra leaves the department name and path unset.
            if (!TextUtils.isEmpty(extra)) {
                JsonObject json = RceHttpClient.GSON.fromJson(extra, JsonObject.class);
                staffInfo.setDepartmentName(string(json, "depart_name"));
                staffInfo.setDepartPath(string(json, "depart_path"));
            }
            result.add(staffInfo);
        }
        cursor.close();
        return result;
    }

    static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // A missing key and a JSON null both give Java null instead of an exception.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    static String escapeLike(String keyword) {
        // The escape character is doubled first so the escapes added next are not doubled again;
        // for example, a_b%/c becomes a/_b/%//c, to be used with ESCAPE '/'.
        return keyword.replace("/", "//").replace("%", "/%").replace("_", "/_");
    }
}
