/*
 * Keeps a copy of the organization tree in the logged-in user's database and answers tree
 * questions from it, going to the server only for a newer tree, a missing node or a fresh member
 * list. A login posts syncOrganization to the background thread; it replaces the company,
 * department and member tables in one transaction and only then stores the new version. Node
 * lookups read the department table first and fall back to the company table, then attach the
 * first path found on the node's member rows. The public callback methods run on the background
 * handler and report through SimpleResultCallback. The path strings written by the server are
 * decoded by splitting and resolving each id's name, and pathPrefix rebuilds the same format to
 * find the staff below a node with a LIKE query.
 */
package cn.rongcloud.rce.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.BaseOrgMemberInfo;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.CompanyType;
import cn.rongcloud.rce.lib.model.DepartmentInfo;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationStaffMemberPath;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchOrganizationInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.net.RceHttpClient;
import cn.rongcloud.rce.lib.utils.SearchUtils;

/**
 * The organization tree: companies, departments and who sits where. After a login the whole tree
 * is fetched when the server's version is newer than the kept one, so the database answers the
 * lookups. A depart path names the nodes from the top company down as "type;;id" segments joined
 * by ";;;" (companies always with the NORMAL_COMPANY type); a member's row holds the path of its
 * parent.
 */
public class OrganizationTask extends ITask {
    /**
     * Decoding splits on this three-character separator first and on FIELD_SEPARATOR second;
     * splitting the whole path on ";;" first would also cut inside every ";;;" and leave empty
     * fields.
     */
    static final String SEGMENT_SEPARATOR = ";;;";
    static final String FIELD_SEPARATOR = ";;";
    /**
     * Created eagerly, and the private constructor leaves getInstance as the only way to reach it,
     * so every caller shares one task.
     */
    private static final OrganizationTask INSTANCE = new OrganizationTask();

    private OrganizationTask() {
    }

    public static OrganizationTask getInstance() {
        return INSTANCE;
    }

    @Override
    public void onLoginSuccess(String currentUserId, StaffInfo myStaffInfo) {
        // The sync runs off the calling thread because it does a network request and many database
        // writes.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    syncOrganization();
                } catch (RceHttpClient.RceException e) {
                    // A failure is only logged and not retried here; the stored version is
                    // unchanged, so the next sync asks again from the old version while the old
                    // tree keeps answering lookups.
                    RceLog.e(TAG, "organization sync failed: " + e.getErrorCode());
                }
            }
        });
    }

    /** Fetches the tree when the server has a newer version than the database. */
    void syncOrganization() throws RceHttpClient.RceException {
        DbHelper dbHelper = getDbHelper();
        // With nobody logged in there is no database to compare against or fill, so nothing is
        // requested.
        if (dbHelper == null) {
            return;
        }
        long version = VersionHelper.getVersion(dbHelper, VersionHelper.ServiceType.DEPARTMENT);
        JsonObject result = RceHttpClient.get("organization?version=" + version).getAsJsonObject();
        long newVersion = result.get("version").getAsLong();
        // If the server reports the same version, or sends no departments array, nothing is
        // deleted and the stored version stays, so the existing tree keeps serving.
        if (newVersion == version || !result.has("departments")) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The three tables are emptied so nodes and placements dropped on the server disappear
            // locally; staff rows are not cleared, only written again from the staff array.
            db.delete(DbHelper.TABLE_NAME_COMPANY, null, null);
            db.delete(DbHelper.TABLE_NAME_DEPARTMENT, null, null);
            db.delete(DbHelper.TABLE_NAME_ORGANIZATION_MEMBER, null, null);
            // Every write below runs inside the transaction, so an exception part way through
            // rolls back the deletes as well and the previous tree survives intact.
            for (JsonElement company : result.getAsJsonArray("companies")) {
                CompanyTask.saveCompany(db, RceHttpClient.GSON.fromJson(company, CompanyInfo.class));
            }
            for (JsonElement department : result.getAsJsonArray("departments")) {
                saveDepartment(db, department.getAsJsonObject());
            }
            for (JsonElement member : result.getAsJsonArray("members")) {
                saveMember(db, member.getAsJsonObject());
            }
            for (JsonElement staff : result.getAsJsonArray("staff")) {
                UserTask.saveStaff(db, RceHttpClient.GSON.fromJson(staff, StaffInfo.class));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The version is stored only after the commit; storing it first would mark a failed or
        // empty write as current and stop later syncs from repairing it.
        VersionHelper.setVersion(dbHelper, VersionHelper.ServiceType.DEPARTMENT, newVersion);
    }

    // ---------------------------------------------------------------- nodes

    /** A department or company node, from the database, else from the server. */
    public void getOrganizationInfo(final String organizationId, final SimpleResultCallback<OrganizationMemberInfo> callback) {
        // Database first; on a miss one node is fetched and the database read again. If nothing
        // could be saved (for example nobody is logged in), onSuccess still receives null rather
        // than onFail.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                OrganizationMemberInfo info = getOrganizationInfo(organizationId);
                if (info == null) {
                    try {
                        fetchDepartment(organizationId);
                    } catch (RceHttpClient.RceException e) {
                        callback.onFail(e.getErrorCode());
                        return;
                    }
                    info = getOrganizationInfo(organizationId);
                }
                callback.onSuccess(info);
            }
        });
    }

    /** A department or company node as the database has it, or null. */
    public OrganizationMemberInfo getOrganizationInfo(String organizationId) {
        DbHelper dbHelper = getDbHelper();
        // A null id or no logged-in user gives null without touching the database.
        if (dbHelper == null || organizationId == null) {
            return null;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        OrganizationMemberInfo info = null;
        // int_p1 is the column saveDepartment fills from the server's executive_count, hence it
        // feeds setExecutiveCount.
        Cursor cursor = db.rawQuery("SELECT uid, name, member_count, portrait_url, int_p1 FROM t_depart WHERE uid = ?",
                new String[]{organizationId});
        if (cursor.moveToFirst()) {
            info = new OrganizationMemberInfo();
            info.setId(cursor.getString(0));
            info.setName(cursor.getString(1));
            info.setMemberCount(cursor.getInt(2));
            info.setPortraitUrl(cursor.getString(3));
            info.setExecutiveCount(cursor.getInt(4));
            info.setType(OrganizationType.DEPARTMENT);
        }
        cursor.close();
        // An id with no department row is looked up as a company, and its company type picks
        // INDEPENDENT_COMPANY or NORMAL_COMPANY.
        if (info == null) {
            CompanyInfo company = CompanyTask.getInstance().getCompanyInfoFromDb(organizationId);
            if (company == null) {
                return null;
            }
            info = new OrganizationMemberInfo();
            info.setId(company.getId());
            info.setName(company.getName());
            info.setMemberCount(company.getMemberCount());
            info.setPortraitUrl(company.getPortraitUrl());
            info.setCompanyType(company.getCompanyType());
            info.setType(company.getCompanyType() == CompanyType.INDEPENDENT
                    ? OrganizationType.INDEPENDENT_COMPANY : OrganizationType.NORMAL_COMPANY);
        }
        // Only the first stored path is used, so a node placed under several parents shows just
        // one of them; no rows gives an empty path.
        List<String> paths = getOrganizationPath(organizationId);
        info.setPath(paths.isEmpty() ? new ArrayList<OrganizationPathInfo>() : decodePathInfo(paths.get(0), false));
        // A department row carries no company type, so it is taken from the first node of the
        // path, e.g. path [c1, d2] uses c1's type; an empty path or a company missing from the
        // database falls back to NORMAL.
        if (info.getCompanyType() == null) {
            CompanyInfo top = info.getPath().isEmpty() ? null
                    : CompanyTask.getInstance().getCompanyInfoFromDb(info.getPath().get(0).getId());
            info.setCompanyType(top == null ? CompanyType.NORMAL : top.getCompanyType());
        }
        return info;
    }

    public void getDepartmentInfo(final String departmentId, final SimpleResultCallback<DepartmentInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // Only the department table is consulted, so a company id is never found here.
                DepartmentInfo info = departmentFromDb(departmentId);
                if (info == null) {
                    try {
                        fetchDepartment(departmentId);
                    } catch (RceHttpClient.RceException e) {
                        callback.onFail(e.getErrorCode());
                        return;
                    }
                    info = departmentFromDb(departmentId);
                }
                // After a fetch an id can still be missing, for instance when the server returned
                // a company, which fetchDepartment stores in the company table; that case is
                // reported as INVALID_PARAMETER.
                if (info == null) {
                    callback.onFail(RceErrorCode.INVALID_PARAMETER);
                } else {
                    callback.onSuccess(info);
                }
            }
        });
    }

    /**
     * Fills only id, name and member count; pathPrefix, decodePathInfo and
     * getOrganizationChiefPath also use it just to test whether an id is a known department.
     */
    private DepartmentInfo departmentFromDb(String departmentId) {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return null;
        }
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT uid, name, member_count FROM t_depart WHERE uid = ?",
                new String[]{departmentId});
        DepartmentInfo info = null;
        if (cursor.moveToFirst()) {
            info = new DepartmentInfo();
            info.setId(cursor.getString(0));
            info.setName(cursor.getString(1));
            info.setMemberCount(cursor.getInt(2));
        }
        cursor.close();
        return info;
    }

    /**
     * The direct members of a department or company (staff, departments, companies), as the server
     * has them now; they are kept, and the database answers when the server cannot be reached.
     */
    public void getBasicDirectOrgMembers(final String organizationId, final SimpleResultCallback<List<BaseOrgMemberInfo>> callback) {
        // The server is asked first and the answer is always read back from the database, so
        // without a logged-in user the result is an empty list even when the request succeeded.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonElement members = RceHttpClient.get("departments/" + organizationId + "/members");
                    DbHelper dbHelper = getDbHelper();
                    if (dbHelper != null) {
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        db.beginTransaction();
                        try {
                            // Existing rows of this parent are removed before the new ones are
                            // written, so members taken away on the server vanish; inside the
                            // transaction a failure keeps the old rows.
                            db.delete(DbHelper.TABLE_NAME_ORGANIZATION_MEMBER, "parent_id = ?", new String[]{organizationId});
                            for (JsonElement element : members.getAsJsonArray()) {
                                JsonObject member = element.getAsJsonObject();
                                saveMember(db, member);
                                // A member entry may embed its staff or department record, which
                                // refreshes that record too, so the database holds the details for
                                // each id returned.
                                if (member.has("staff")) {
                                    UserTask.saveStaff(db, RceHttpClient.GSON.fromJson(member.get("staff"), StaffInfo.class));
                                }
                                if (member.has("department")) {
                                    saveDepartment(db, member.getAsJsonObject("department"));
                                }
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                } catch (RceHttpClient.RceException e) {
                    // Only a network error falls through to the last kept rows as an offline
                    // answer; any other server error is reported and nothing is delivered from the
                    // database.
                    if (e.getErrorCode() != RceErrorCode.NETWORK_ERROR) {
                        callback.onFail(e.getErrorCode());
                        return;
                    }
                }
                callback.onSuccess(directMembersFromDb(organizationId));
            }
        });
    }

    private List<BaseOrgMemberInfo> directMembersFromDb(String organizationId) {
        List<BaseOrgMemberInfo> result = new ArrayList<>();
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return result;
        }
        // Sorted by dorder, the server's order value stored by saveMember; only the id and type of
        // each member are filled.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT member_id, type FROM t_organization_member WHERE parent_id = ? ORDER BY dorder",
                new String[]{organizationId});
        while (cursor.moveToNext()) {
            BaseOrgMemberInfo info = new BaseOrgMemberInfo();
            info.setId(cursor.getString(0));
            info.setType(OrganizationType.valueOf(cursor.getInt(1)));
            result.add(info);
        }
        cursor.close();
        return result;
    }

    // ---------------------------------------------------------------- paths

    /** The depart paths of the rows that place this node (or staff member) in the tree. */
    public List<String> getOrganizationPath(String memberId) {
        List<String> paths = new ArrayList<>();
        // Rows with a null or empty path are dropped, so the list can be shorter than the number
        // of rows placing this member.
        for (String path : stringsFromDb("SELECT path FROM t_organization_member WHERE member_id = ?", new String[]{memberId})) {
            if (!TextUtils.isEmpty(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * The nodes a depart path names, top first, with their names from the database; without the
     * companies when skipCompany is set.
     */
    public List<OrganizationPathInfo> decodePathInfo(String departPath, boolean skipCompany) {
        List<OrganizationPathInfo> result = new ArrayList<>();
        // A null or empty path decodes to an empty list.
        if (TextUtils.isEmpty(departPath)) {
            return result;
        }
        for (String segment : departPath.split(SEGMENT_SEPARATOR)) {
            String[] parts = segment.split(FIELD_SEPARATOR);
            // Segments without exactly two fields are skipped; the first field must be a decimal
            // type value, since Integer.parseInt throws otherwise.
            if (parts.length != 2) {
                continue;
            }
            OrganizationType type = OrganizationType.valueOf(Integer.parseInt(parts[0]));
            String name = null;
            // A department missing from the database still appears in the result, with a null
            // name.
            if (type == OrganizationType.DEPARTMENT) {
                DepartmentInfo department = departmentFromDb(parts[1]);
                name = department == null ? null : department.getName();
            } else {
                // Every type other than DEPARTMENT counts as a company here. For "<company
                // type>;;c1;;;<department type>;;d5" the result is [c1, d5], or just [d5] when
                // skipCompany is set.
                if (skipCompany) {
                    continue;
                }
                CompanyInfo company = CompanyTask.getInstance().getCompanyInfoFromDb(parts[1]);
                if (company != null) {
                    name = company.getName();
                    // The type written in the path is replaced by the company's real type when the
                    // company is known, so independent companies are reported as such.
                    type = company.getCompanyType() == CompanyType.INDEPENDENT
                            ? OrganizationType.INDEPENDENT_COMPANY : OrganizationType.NORMAL_COMPANY;
                }
            }
            result.add(new OrganizationPathInfo(parts[1], name, type));
        }
        return result;
    }

    /**
     * The main path of a department (its ancestors) or a staff member (the nodes down to the
     * member's department), top first.
     */
    public void getOrganizationChiefPath(final String id, final OrganizationType type,
                                         final SimpleResultCallback<List<OrganizationPathInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<String> paths = getOrganizationPath(id);
                // A staff member with no member rows falls back to the depart path kept on the
                // staff record.
                if (paths.isEmpty() && type == OrganizationType.STAFF) {
                    StaffInfo staffInfo = UserTask.getInstance().getStaffInfoFromDB(id);
                    if (staffInfo != null && staffInfo.getDepartPath() != null) {
                        paths.add(staffInfo.getDepartPath());
                    }
                }
                // Only a department unknown to the database triggers a request; a known department
                // with no path, and any staff member or company, get an empty list without one.
                if (paths.isEmpty() && type == OrganizationType.DEPARTMENT && departmentFromDb(id) == null) {
                    try {
                        fetchDepartment(id);
                        paths = getOrganizationPath(id);
                    } catch (RceHttpClient.RceException e) {
                        callback.onFail(e.getErrorCode());
                        return;
                    }
                }
                // As elsewhere, only the first path is decoded, with companies included.
                callback.onSuccess(paths.isEmpty() ? new ArrayList<OrganizationPathInfo>() : decodePathInfo(paths.get(0), false));
            }
        });
    }

    /** Where the staff member sits: one path per parent. */
    public void getStaffPaths(final String staffId, final SimpleResultCallback<List<OrganizationStaffMemberPath>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<OrganizationStaffMemberPath> result = new ArrayList<>();
                // One entry per non-empty path row; with nobody logged in the list is empty.
                for (String path : getOrganizationPath(staffId)) {
                    result.add(new OrganizationStaffMemberPath(staffId, path));
                }
                callback.onSuccess(result);
            }
        });
    }

    /**
     * The paths of the staff below a node. With staffIds only those staff; excludedIds are left
     * out; a limit above 0 caps the number of staff, and more staff than that give null.
     */
    public void getStaffPathsInOrganization(final String organizationId, final List<String> staffIds,
                                            final List<String> excludedIds, final int limit,
                                            final SimpleResultCallback<List<OrganizationStaffMemberPath>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<OrganizationStaffMemberPath> result = new ArrayList<>();
                DbHelper dbHelper = getDbHelper();
                if (dbHelper == null) {
                    callback.onSuccess(result);
                    return;
                }
                // For department d5 whose own row path is P the prefix is "P;;;<DEPARTMENT
                // value>;;d5". Staff directly in d5 have exactly that path; deeper staff have it
                // followed by ";;;". Requiring the separator before the % keeps a sibling such as
                // d50 from matching.
                String prefix = pathPrefix(organizationId);
                // A staff member placed in several departments below the node yields several rows
                // and paths; the set counts distinct people for the limit, while the result keeps
                // every path.
                Set<String> staff = new HashSet<>();
                Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                        "SELECT member_id, path FROM t_organization_member WHERE type = ? AND (path = ? OR path LIKE ? ESCAPE '/')",
                        new String[]{String.valueOf(OrganizationType.STAFF.getValue()), prefix,
                                UserTask.escapeLike(prefix + SEGMENT_SEPARATOR) + "%"});
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    // The id filters are applied while reading rows rather than in SQL; a null
                    // staffIds admits everyone and a null excludedIds excludes no one.
                    if ((staffIds != null && !staffIds.contains(id)) || (excludedIds != null && excludedIds.contains(id))) {
                        continue;
                    }
                    staff.add(id);
                    result.add(new OrganizationStaffMemberPath(id, cursor.getString(1)));
                }
                cursor.close();
                // Callers must expect null: with limit 100 and 150 distinct staff the answer is
                // null, while a limit of 0 or below means no cap.
                callback.onSuccess(limit > 0 && staff.size() > limit ? null : result);
            }
        });
    }

    /** The path a node's own members have: its row's path plus the node itself. */
    private String pathPrefix(String organizationId) {
        List<String> paths = getOrganizationPath(organizationId);
        String own;
        // An id that is not a known department is treated as a company, and its segment always
        // uses the NORMAL_COMPANY value, the form stored paths use for companies.
        if (departmentFromDb(organizationId) != null) {
            own = OrganizationType.DEPARTMENT.getValue() + FIELD_SEPARATOR + organizationId;
        } else {
            own = OrganizationType.NORMAL_COMPANY.getValue() + FIELD_SEPARATOR + organizationId;
        }
        // Only the first stored path of the node is used; a node with no path row becomes the top
        // of the prefix by itself.
        return paths.isEmpty() ? own : paths.get(0) + SEGMENT_SEPARATOR + own;
    }

    /** The staff members the database has, with their main depart path. */
    public List<StaffInfo> getStaffInfoWithMainPathFromDb(List<String> staffIds) {
        List<StaffInfo> result = UserTask.getInstance().getStaffInfoList(staffIds);
        // The first member-row path replaces the staff record's depart path; staff without rows
        // keep what the staff table gave.
        for (StaffInfo staffInfo : result) {
            List<String> paths = getOrganizationPath(staffInfo.getUserId());
            if (!paths.isEmpty()) {
                staffInfo.setDepartPath(paths.get(0));
            }
        }
        return result;
    }

    /** Ids of the departments without staff. */
    public Set<String> getZeroMemberDeptSet() {
        // Relies on the stored member_count, which intOf sets to 0 when the server omitted the
        // count, so such departments are listed here too.
        return new HashSet<>(stringsFromDb("SELECT uid FROM t_depart WHERE member_count = 0", null));
    }

    // ---------------------------------------------------------------- a user's organizations

    /**
     * The departments (or companies) the user is a direct member of, each with the user's path
     * down to it (the node itself last, as the contact screens show it); with withAncestors also
     * every node above them.
     */
    public List<OrganizationMemberInfo> getAllOrganizationInfoFromDb(String userId, boolean withAncestors) {
        // A LinkedHashMap keeps first-seen order and holds each node once when several of the
        // user's paths share it; the first path that reaches a node decides its path.
        Map<String, OrganizationMemberInfo> result = new LinkedHashMap<>();
        for (String path : getOrganizationPath(userId)) {
            List<OrganizationPathInfo> nodes = decodePathInfo(path, false);
            // For decoded nodes [c1, d2, d5] without ancestors only d5 is added, with path [c1,
            // d2, d5]; with ancestors c1 gets [c1], d2 gets [c1, d2] and d5 all three.
            for (int i = withAncestors ? 0 : nodes.size() - 1; i < nodes.size(); i++) {
                String id = nodes.get(i).getId();
                if (!result.containsKey(id)) {
                    OrganizationMemberInfo info = getOrganizationInfo(id);
                    if (info != null) {
                        // Overrides the node's own path from getOrganizationInfo with the user's
                        // path, node included; the subList view is copied so the stored list does
                        // not share the decoded list.
                        info.setPath(new ArrayList<>(nodes.subList(0, i + 1)));
                        result.put(id, info);
                    }
                }
            }
        }
        return new ArrayList<>(result.values());
    }

    /** The user's organizations whose path starts at the company. */
    public void getOrganizationInfoUnderCompany(final String userId, final CompanyInfo companyInfo,
                                                final SimpleResultCallback<List<OrganizationMemberInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<OrganizationMemberInfo> result = new ArrayList<>();
                for (OrganizationMemberInfo info : getAllOrganizationInfoFromDb(userId, false)) {
                    // The first node of the user's path is the top company; with an empty path the
                    // node itself is taken as the top. A null companyInfo matches nothing and
                    // gives an empty list.
                    String top = info.getPath().isEmpty() ? info.getId() : info.getPath().get(0).getId();
                    if (companyInfo != null && companyInfo.getId().equals(top)) {
                        result.add(info);
                    }
                }
                callback.onSuccess(result);
            }
        });
    }

    /** The staff member's organizations, by the company at the top of their paths. */
    public void getOrganizationInfoWithCompany(final String staffId,
                                               final SimpleResultCallback<HashMap<CompanyInfo, List<OrganizationMemberInfo>>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                HashMap<CompanyInfo, List<OrganizationMemberInfo>> result = new HashMap<>();
                for (OrganizationMemberInfo info : getAllOrganizationInfoFromDb(staffId, false)) {
                    String top = info.getPath().isEmpty() ? info.getId() : info.getPath().get(0).getId();
                    CompanyInfo company = CompanyTask.getInstance().getCompanyInfoFromDb(top);
                    // Nodes whose top company is not in the database are left out of the grouping.
                    if (company == null) {
                        continue;
                    }
                    List<OrganizationMemberInfo> list = result.get(company);
                    if (list == null) {
                        list = new ArrayList<>();
                        result.put(company, list);
                    }
                    list.add(info);
                }
                callback.onSuccess(result);
            }
        });
    }

    /** Departments and companies whose name or its pinyin match the keyword. */
    public void searchOrganization(final String keyword, final SimpleResultCallback<List<SearchOrganizationInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<SearchOrganizationInfo> result = new ArrayList<>();
                // An empty or null keyword returns an empty list without reading the database.
                if (!TextUtils.isEmpty(keyword)) {
                    // Every department and company id is loaded and rebuilt through
                    // getOrganizationInfo, path decoding included, so the cost grows with the
                    // whole tree and not with the number of hits.
                    for (String id : stringsFromDb("SELECT uid FROM t_depart UNION ALL SELECT uid FROM t_company", null)) {
                        OrganizationMemberInfo info = getOrganizationInfo(id);
                        // SearchUtils.match gives null when the name does not match; otherwise its
                        // two values are handed to setNameMatch.
                        int[] match = info == null ? null : SearchUtils.match(info.getName(), keyword);
                        if (match == null) {
                            continue;
                        }
                        SearchOrganizationInfo hit = new SearchOrganizationInfo();
                        hit.setId(id);
                        hit.setName(info.getName());
                        hit.setPortraitUrl(info.getPortraitUrl());
                        hit.setOrganizationType(info.getType());
                        hit.setCount(info.getMemberCount());
                        hit.setExcutiveCount(info.getExecutiveCount());
                        hit.setPath(info.getPath());
                        hit.setNameMatch(match[0], match[1]);
                        result.add(hit);
                    }
                }
                callback.onSuccess(result);
            }
        });
    }

    // ---------------------------------------------------------------- server and database

    /** Fetches one department (or company) node with its place in the tree and keeps it. */
    private void fetchDepartment(String id) throws RceHttpClient.RceException {
        // The request is sent before the database is checked, so with nobody logged in the answer
        // is fetched and then discarded. These writes are not wrapped in a transaction.
        JsonObject node = RceHttpClient.get("departments/" + id).getAsJsonObject();
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The node's placement, when sent, is saved so getOrganizationPath can find its path
        // afterwards.
        if (node.has("member")) {
            saveMember(db, node.getAsJsonObject("member"));
        }
        // Any type other than DEPARTMENT is parsed and stored as a company.
        if (node.get("type").getAsInt() == OrganizationType.DEPARTMENT.getValue()) {
            saveDepartment(db, node);
        } else {
            CompanyTask.saveCompany(db, RceHttpClient.GSON.fromJson(node, CompanyInfo.class));
        }
    }

    /**
     * Stores the pinyin forms of the name next to it for searching, writes a missing parent as "0"
     * and puts executive_count in int_p1. CONFLICT_REPLACE means saving a department that clashes
     * on a unique key overwrites the row rather than failing.
     */
    private static void saveDepartment(SQLiteDatabase db, JsonObject department) {
        String name = UserTask.string(department, "name");
        ContentValues values = new ContentValues();
        values.put("uid", UserTask.string(department, "id"));
        values.put("name", name);
        values.put("name_pinyin_initial", SearchUtils.initialSearchableString(name));
        values.put("name_pinyin_full", SearchUtils.fullSearchableString(name));
        String parentId = UserTask.string(department, "parent_id");
        values.put("parent_id", TextUtils.isEmpty(parentId) ? "0" : parentId);
        values.put("manager_id", UserTask.string(department, "manager_id"));
        values.put("company_id", UserTask.string(department, "company_id"));
        values.put("portrait_url", UserTask.string(department, "portrait_url"));
        values.put("depart_path", UserTask.string(department, "depart_path"));
        values.put("member_count", intOf(department, "member_count"));
        values.put("int_p1", intOf(department, "executive_count"));
        db.insertWithOnConflict(DbHelper.TABLE_NAME_DEPARTMENT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The server's id becomes member_id and its order becomes dorder, which directMembersFromDb
     * sorts by; missing numbers are stored as 0.
     */
    private static void saveMember(SQLiteDatabase db, JsonObject member) {
        ContentValues values = new ContentValues();
        values.put("parent_id", UserTask.string(member, "parent_id"));
        values.put("parent_type", intOf(member, "parent_type"));
        values.put("type", intOf(member, "type"));
        values.put("member_id", UserTask.string(member, "id"));
        values.put("dorder", intOf(member, "order"));
        values.put("path", UserTask.string(member, "path"));
        db.insertWithOnConflict(DbHelper.TABLE_NAME_ORGANIZATION_MEMBER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * An absent key or a JSON null both read as 0, so a count the server left out is stored as an
     * empty department or member.
     */
    private static int intOf(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }
}
