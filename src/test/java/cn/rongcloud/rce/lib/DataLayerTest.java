/*
 * Exercises login, the cache, staff and organization lookups, feature config and database
 * migration against the server set up by WithTasks. Each test logs in with tryLogin and reads
 * outcomes from the events list and failureInfo. Other calls go through a Result whose initializer
 * passes itself as the callback, and the test then awaits its value or error code. Results are
 * checked both in CacheTask and in the server's own token records. The migration test builds a
 * version-21 database by hand and opens it through DbHelper to see it upgraded to 25.
 */
package cn.rongcloud.rce.lib;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.rongcloud.rce.lib.config.ConfigInfo;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.db.DBContext;
import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.model.BaseOrgMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.StaffInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The data layer against the stand-in server, as the app starts it (IMOptionUtil.imInit). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLayerTest extends WithTasks {
    @Test
    public void loginGetsImTokenAndTellsObserver() throws Exception {
        tryLogin("zhangsan", "zs123456");
        // On success the first recorded event is login. A failure is recorded as fail: followed by
        // the error code, as the refusal test shows.
        assertEquals("login", events.get(0));
        String imToken = CacheTask.getInstance().getIMToken();
        assertNotNull(imToken);
        // The IM token is checked against the server's record, so it must map to the same user id
        // that the cache reports.
        assertEquals("s002", server.userOf(imToken));
        assertEquals("s002", CacheTask.getInstance().getUserId());
        assertEquals("张三", CacheTask.getInstance().getMyStaffInfo().getName());
        assertTrue(CacheTask.getInstance().isCacheValid());
        assertNotNull(AuthTask.getInstance().getLoginStatuses());

        // After logout the cache is invalid and the server no longer maps the old session token to
        // a user. The account name stays cached.
        logout();
        assertFalse(CacheTask.getInstance().isCacheValid());
        assertNull(server.userOf(CacheTask.getInstance().getToken()));
        assertEquals("zhangsan", CacheTask.getInstance().getAccount());
    }

    @Test
    public void loginWithCompanyTokenInsteadOfPassword() throws Exception {
        // A token the server issued for s003 is accepted in place of a password.
        tryLogin("lisi", server.issueToken("s003"));
        assertEquals("login", events.get(0));
        assertEquals("s003", CacheTask.getInstance().getUserId());
    }

    @Test
    public void wrongPasswordAndUnknownUserAreRefused() throws Exception {
        tryLogin("zhangsan", "wrong-password");
        assertEquals("fail:" + RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH, events.get(0));
        // After one mismatch the failure info reports 4 retries left.
        assertEquals(4, failureInfo.get().getRetryCount());
        tryLogin("nobody", "whatever");
        // The unknown account's failure is the second event, because events keeps accumulating
        // within a test.
        assertEquals("fail:" + RceErrorCode.USER_NOT_FOUND, events.get(1));
        assertFalse(CacheTask.getInstance().isCacheValid());
    }

    @Test
    public void staffAndDepartmentMembers() throws Exception {
        tryLogin("zhangsan", "zs123456");
        // The double-brace form creates an anonymous Result whose initializer issues the call with
        // itself as the callback. await() then gives the delivered value.
        StaffInfo staff = new Result<StaffInfo>() {{
            UserTask.getInstance().getStaffInfo("s004", this);
        }}.await().value;
        assertEquals("王五", staff.getName());
        assertEquals("移动开发组", staff.getDepartmentName());

        List<BaseOrgMemberInfo> members = new Result<List<BaseOrgMemberInfo>>() {{
            OrganizationTask.getInstance().getBasicDirectOrgMembers("d1", this);
        }}.await().value;
        List<String> ids = new ArrayList<>();
        // Members come back as a mix of departments and staff in no fixed order. Each id is
        // therefore joined with its type, and the list is sorted before comparing.
        for (BaseOrgMemberInfo member : members) {
            ids.add(member.getId() + ":" + member.getType());
        }
        java.util.Collections.sort(ids);
        assertEquals("[d2:DEPARTMENT, d3:DEPARTMENT, s001:STAFF, s002:STAFF]", ids.toString());

        OrganizationMemberInfo department = new Result<OrganizationMemberInfo>() {{
            OrganizationTask.getInstance().getOrganizationInfo("d2", this);
        }}.await().value;
        // Department d2 counts 3 members. Its path starts at c1, and its second entry is a
        // department.
        assertEquals(3, department.getMemberCount());
        assertEquals("c1", department.getPath().get(0).getId());
        assertEquals(OrganizationType.DEPARTMENT, department.getPath().get(1).getType());
        assertEquals("技术部", department.getPath().get(1).getName());
    }

    @Test
    public void staffLookupMissesThenHitsTheCache() throws Exception {
        tryLogin("zhangsan", "zs123456");
        // s999 exists neither locally nor on the server, so the lookup ends in STAFF_NOT_FOUND.
        assertEquals(RceErrorCode.STAFF_NOT_FOUND, new Result<StaffInfo>() {{
            UserTask.getInstance().getStaffInfo("s999", this);
        }}.await().error);
        // Deleting the s007 row makes the next lookup miss the local table. It must then fetch
        // from the server and write the row back, which getStaffInfoFromDB confirms.
        TaskManager.getInstance().getDbHelper().getWritableDatabase()
                .delete(DbHelper.TABLE_NAME_STAFF, "uid = ?", new String[]{"s007"});
        assertNull(UserTask.getInstance().getStaffInfoFromDB("s007"));
        assertEquals("周八", new Result<StaffInfo>() {{
            UserTask.getInstance().getStaffInfo("s007", this);
        }}.await().value.getName());
        assertNotNull(UserTask.getInstance().getStaffInfoFromDB("s007"));

        // With the server stopped, s007 is still served from the row just cached. s008 was deleted
        // locally, so its lookup can only end in NETWORK_ERROR.
        server.stop();
        assertEquals("Java 工程师", new Result<StaffInfo>() {{
            UserTask.getInstance().getStaffInfo("s007", this);
        }}.await().value.getDuty());
        TaskManager.getInstance().getDbHelper().getWritableDatabase()
                .delete(DbHelper.TABLE_NAME_STAFF, "uid = ?", new String[]{"s008"});
        assertEquals(RceErrorCode.NETWORK_ERROR, new Result<StaffInfo>() {{
            UserTask.getInstance().getStaffInfo("s008", this);
        }}.await().error);
    }

    @Test
    public void migratesOldDatabaseThroughFirstCommitMigrations() throws Exception {
        AtomicReference<ConfigInfo> config = new AtomicReference<>();
        // The synced config names robot_file as the file-transfer robot, and that is the row the
        // migration later marks with user_type 3.
        FeatureConfigManager.getInstance().syncConfigFromServer(new Callback<ConfigInfo>() {
            @Override
            public void onSuccess(ConfigInfo result) {
                config.set(result);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
            }
        });
        // The callback arrives asynchronously, so the test waits for it. onFail is empty, so a
        // failed sync would leave the wait unsatisfied.
        waitUntil(() -> config.get() != null);
        assertEquals("robot_file", FeatureConfigManager.getInstance().getFileTransferRobotId());

        Application app = RuntimeEnvironment.getApplication();
        // DBContext for user u21 gives the per-user path where DbHelper looks for rce_db, so the
        // hand-built file is the one it opens.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new DBContext(app, "u21").getDatabasePath("rce_db"), null);
        // These tables have only the old columns, without the permission, pinyin and saved_name
        // columns that the upgrade must add.
        old.execSQL("CREATE TABLE t_group (_id INTEGER primary key autoincrement, uid VARCHAR(36) NOT NULL UNIQUE, name VARCHAR(32))");
        old.execSQL("CREATE TABLE t_robot (_id INTEGER primary key autoincrement, uid VARCHAR(36) NOT NULL UNIQUE, "
                + "name VARCHAR(16), portrait_url VARCHAR(256), user_type INTEGER NOT NULL DEFAULT 0)");
        old.execSQL("CREATE TABLE t_staff (_id INTEGER primary key autoincrement, uid VARCHAR(36) NOT NULL UNIQUE, "
                + "name VARCHAR(16), user_type INTEGER NOT NULL DEFAULT 0)");
        old.execSQL("CREATE TABLE t_pin_attachment (uid VARCHAR(36) primary key, pin_uid VARCHAR(36) NOT NULL, name VARCHAR(1000))");
        old.execSQL("INSERT INTO t_group (uid, name) VALUES (?, ?)", new Object[]{"g1", "技术部"});
        old.execSQL("INSERT INTO t_robot (uid, name, user_type) VALUES (?, ?, ?)", new Object[]{"robot_file", "文件传输助手", 2});
        old.execSQL("INSERT INTO t_robot (uid, name, user_type) VALUES (?, ?, ?)", new Object[]{"robot_other", "天气", 2});
        old.execSQL("INSERT INTO t_staff (uid, name, user_type) VALUES (?, ?, ?)", new Object[]{"robot_approval", "审批助手", 2});
        old.execSQL("INSERT INTO t_pin_attachment (uid, pin_uid, name) VALUES (?, ?, ?)", new Object[]{"a1", "p1", "plan.doc"});
        // Version 21 makes DbHelper run its upgrade steps from 21 up to 25 when the database is
        // opened.
        old.setVersion(21);
        old.close();

        DbHelper helper = new DbHelper(app, "u21", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(25, db.getVersion());
        Cursor group = db.rawQuery("SELECT permission_invite_member, permission_publish_notice FROM t_group WHERE uid = 'g1'", null);
        assertTrue(group.moveToFirst());
        // Both new group permission columns read 7 for a row that existed before the upgrade.
        assertEquals(7, group.getInt(0));
        assertEquals(7, group.getInt(1));
        group.close();
        Cursor robots = db.rawQuery("SELECT uid, name_pinyin_initial, name_pinyin_full, user_type FROM t_robot ORDER BY uid", null);
        assertTrue(robots.moveToFirst());
        assertEquals("robot_file", robots.getString(0));
        // The pinyin columns are filled from the existing Chinese names, as initials and as the
        // full spelling.
        assertEquals("wjcszs", robots.getString(1));
        assertEquals("wenjianchuanshuzhushou", robots.getString(2));
        // Only the configured file-transfer robot moves to user_type 3, while robot_other keeps 2.
        assertEquals(3, robots.getInt(3));
        assertTrue(robots.moveToNext());
        assertEquals("tianqi", robots.getString(2));
        assertEquals(2, robots.getInt(3));
        robots.close();
        Cursor staff = db.rawQuery("SELECT user_type FROM t_staff WHERE uid = 'robot_approval'", null);
        assertTrue(staff.moveToFirst());
        // The robot row kept in t_staff also ends with user_type 3.
        assertEquals(3, staff.getInt(0));
        staff.close();
        Cursor attachment = db.rawQuery("SELECT name, saved_name FROM t_pin_attachment", null);
        assertTrue(attachment.moveToFirst());
        assertEquals("plan.doc", attachment.getString(0));
        // The added saved_name column is null for old attachment rows, and name is kept.
        assertNull(attachment.getString(1));
        attachment.close();
        helper.close();
    }
}
