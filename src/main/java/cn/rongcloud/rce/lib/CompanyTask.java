/*
 * Reads companies from t_company and, for a single company, falls back to the server. All database
 * reads go through queryCompanies, which maps rows to CompanyInfo in full-pinyin name order.
 * Companies fetched from the server are written with saveCompany, the same static writer that
 * other code in the package can call with its own database handle. getStaffCompanyInfos turns a
 * staff member's organization entries into the distinct companies at the top of their paths.
 */
package cn.rongcloud.rce.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.CompanyType;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.net.RceHttpClient;
import cn.rongcloud.rce.lib.utils.SearchUtils;

/**
 * Companies, as t_company keeps them (filled by the organization sync) and as the server has them.
 */
public class CompanyTask extends ITask {
    /**
     * Built eagerly when the class loads; getInstance always returns this single object.
     */
    private static final CompanyTask INSTANCE = new CompanyTask();

    private CompanyTask() {
    }

    public static CompanyTask getInstance() {
        return INSTANCE;
    }

    /** The companies at the top of the tree (no parent). */
    public void getAllRootCompaniesFromDb(final SimpleResultCallback<List<CompanyInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // Roots are matched whether the parent is stored as NULL or as an empty string.
                // With no database the list is empty, and the callback still succeeds.
                callback.onSuccess(queryCompanies("parent_id IS NULL OR parent_id = ''", null));
            }
        });
    }

    /** From the database when it is there, else from the server (and kept). */
    public void getCompanyInfo(final String companyId, final SimpleResultCallback<CompanyInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // A stored row wins, so the server is asked only for a company this device has not
                // kept yet.
                CompanyInfo info = getCompanyInfoFromDb(companyId);
                if (info != null) {
                    callback.onSuccess(info);
                    return;
                }
                try {
                    // Any RceException, including a network error, fails the callback. There is no
                    // further fallback, because the database was already checked above.
                    info = RceHttpClient.GSON.fromJson(RceHttpClient.get("companies/" + companyId), CompanyInfo.class);
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                    return;
                }
                // The fetched company is kept only when a database is open; without one the caller
                // still gets the company.
                DbHelper dbHelper = getDbHelper();
                if (dbHelper != null) {
                    saveCompany(dbHelper.getWritableDatabase(), info);
                }
                callback.onSuccess(info);
            }
        });
    }

    /**
     * Synchronous: it reads on the calling thread. It returns null for a null id or when no row
     * matches.
     */
    public CompanyInfo getCompanyInfoFromDb(String companyId) {
        if (companyId == null) {
            return null;
        }
        // uid is looked up as an exact value, and only the first row is used.
        List<CompanyInfo> list = queryCompanies("uid = ?", new String[]{companyId});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The companies at the top of the staff member's paths. */
    public void getStaffCompanyInfos(final String staffId, final SimpleResultCallback<List<CompanyInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<CompanyInfo> result = new ArrayList<>();
                // Takes each organization entry the staff member belongs to and finds its top: the
                // first element of its path, or the entry itself when the path is empty. For
                // example, path [A, B] gives A.
                for (OrganizationMemberInfo info : OrganizationTask.getInstance().getAllOrganizationInfoFromDb(staffId, false)) {
                    String top = info.getPath().isEmpty() ? info.getId() : info.getPath().get(0).getId();
                    CompanyInfo company = getCompanyInfoFromDb(top);
                    // A company reached through several paths is listed once, through
                    // CompanyInfo.equals. Companies keep the order in which they were first
                    // reached, and tops with no company row are skipped.
                    if (company != null && !result.contains(company)) {
                        result.add(company);
                    }
                }
                callback.onSuccess(result);
            }
        });
    }

    /** Ids of the companies without staff. */
    public Set<String> getZeroMemberCompanySet() {
        // Synchronous read. A row whose member_count is NULL does not match "= 0" and is left out.
        Set<String> ids = new HashSet<>();
        for (CompanyInfo info : queryCompanies("member_count = 0", null)) {
            ids.add(info.getId());
        }
        return ids;
    }

    /**
     * Shared row mapper. where and args go straight to SQLiteDatabase.query, and a null where
     * selects every row. With no database it returns an empty list.
     */
    private List<CompanyInfo> queryCompanies(String where, String[] args) {
        List<CompanyInfo> result = new ArrayList<>();
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return result;
        }
        // The column order here fixes the indexes 0 to 6 read below.
        Cursor cursor = dbHelper.getReadableDatabase().query(DbHelper.TABLE_NAME_COMPANY,
                new String[]{"uid", "name", "full_name", "parent_id", "portrait_url", "member_count", "type"},
                where, args, null, null, "name_pinyin_full");
        while (cursor.moveToNext()) {
            CompanyInfo info = new CompanyInfo();
            info.setId(cursor.getString(0));
            info.setName(cursor.getString(1));
            info.setFullName(cursor.getString(2));
            info.setParentId(cursor.getString(3));
            info.setPortraitUrl(cursor.getString(4));
            info.setMemberCount(cursor.getInt(5));
            info.setCompanyType(CompanyType.valueOf(cursor.getInt(6)));
            result.add(info);
        }
        cursor.close();
        return result;
    }

    /**
     * Takes the database as a parameter so a caller can run it inside its own transaction.
     */
    static void saveCompany(SQLiteDatabase db, CompanyInfo info) {
        ContentValues values = new ContentValues();
        values.put("uid", info.getId());
        values.put("name", info.getName());
        values.put("full_name", info.getFullName());
        // An empty parent id is stored as NULL, so the root query's "parent_id IS NULL" finds it.
        values.put("parent_id", TextUtils.isEmpty(info.getParentId()) ? null : info.getParentId());
        values.put("portrait_url", info.getPortraitUrl());
        values.put("member_count", info.getMemberCount());
        values.put("type", info.getCompanyType().getValue());
        // Both pinyin forms come from the display name. name_pinyin_full is also the sort key in
        // queryCompanies.
        values.put("name_pinyin_initial", SearchUtils.initialSearchableString(info.getName()));
        values.put("name_pinyin_full", SearchUtils.fullSearchableString(info.getName()));
        // On a conflict the old row is deleted and this one is inserted, so a company seen again
        // is overwritten whole.
        db.insertWithOnConflict(DbHelper.TABLE_NAME_COMPANY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
