/*
 * Defines the schema of the local SQLite database rce_db and lets SQLiteOpenHelper create or
 * upgrade it the first time it is opened. Each table layout is held as a CREATE TABLE string.
 * onCreate runs all of them in a single transaction, while onUpgrade hands the version step to
 * DbMigrationManager. In both paths an optional DbHelperCallback runs afterwards inside the same
 * transaction, so its work commits together with the schema change. The database is opened through
 * a DBContext built from the user id given to the constructor, and the static sqliteEscape helper
 * prepares search text for quoted LIKE queries.
 */
package cn.rongcloud.rce.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.rongcloud.rce.lib.db.migration.DbMigrationManager;
import cn.rongcloud.rce.lib.log.RceLog;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Resolved per instance from the runtime class, so a subclass would log under its own simple
     * name rather than DbHelper.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * User id given at construction; it is also passed into the DBContext that the database is
     * opened through, and getCurrentDbUserId returns it unchanged.
     */
    private String dbUserId;
    /**
     * Optional hook; null is allowed, and both lifecycle methods skip it in that case. When set,
     * it runs inside the same transaction as the built-in schema work, so its statements commit
     * together with it.
     */
    private DbHelperCallback dbHelperCallback;

    /**
     ******************** Table Name****************************
     */
    public static final String TABLE_NAME_DEPARTMENT = "t_depart";
    public static final String TABLE_NAME_COMPANY = "t_company";
    public static final String TABLE_NAME_ORGANIZATION_MEMBER = "t_organization_member";
    public static final String TABLE_NAME_STAFF = "t_staff";
    public static final String TABLE_NAME_GROUP = "t_group";
    public static final String TABLE_NAME_GROUP_MEMBER = "t_group_member";
    public static final String TABLE_NAME_FAV_GROUP = "t_fav_group";
    public static final String TABLE_NAME_FAV_CONTACT = "t_fav_contact";
    public static final String TABLE_NAME_FRIEND_REQUEST = "t_friend_request";
    public static final String TABLE_NAME_FRIENDS = "t_friends";
    public static final String TABLE_NAME_SETTING = "t_setting";
    public static final String TABLE_NAME_ROBOT = "t_robot";
    public static final String TABLE_NAME_SEARCH_HISTORY_RECORD = "t_search_record";
    public static final String TABLE_NAME_DEL_USER = "t_deleted_user";

    public static final String TABLE_NAME_CONVERSATION = "t_conversation";
    public static final String TABLE_NAME_VERSION = "t_version";
    public static final String TABLE_NAME_CALL_LOG = "t_call_log";
    public static final String TABLE_NAME_CALL_LOG_DETAIL = "t_call_log_detail";
    public static final String TABLE_NAME_PIN_RECEIVER = "t_pin_receiver";
    public static final String TABLE_NAME_PIN_MESSAGE = "t_pin_message";
    public static final String TABLE_NAME_PIN_INBOX = "t_pin_inbox";
    public static final String TABLE_NAME_PIN_OUTBOX = "t_pin_outbox";
    public static final String TABLE_NAME_PIN_COMMENT = "t_pin_comment";
    public static final String TABLE_NAME_PIN_ATTACHMENT = "t_pin_attachment";
    public static final String TABLE_NAME_PUBLIC_SERVICE = "t_public_service";
    public static final String TABLE_NAME_PUBLIC_SERVICE_MENU = "t_public_service_menu";

	/*
	 ******************** Database SQL****************************
	 */

    private static final String DB_NAME = "rce_db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. A lower stored version
     * triggers onUpgrade(db, stored, 25), for example 22 to 25. A new file gets onCreate and is
     * stamped 25 with no migration run, so the CREATE strings below must already match the schema
     * the migrations reach at 25. Raising this number sends every existing file through onUpgrade
     * on its next open.
     */
    private static final int DB_VERSION = 25;

    /**
     * Has no IF NOT EXISTS, so executing it against a database that already has index_staff_uid
     * fails with an SQLite error, unlike INDEX_ORGANIZATION_MEMBER below.
     */
    private static final String INDEX_STAFF = "CREATE INDEX `index_staff_uid` ON " + TABLE_NAME_STAFF + "(`uid`);";

    /**
     * Needs t_organization_member to exist, which is why onCreate executes it right after that
     * table; IF NOT EXISTS makes a repeated run a no-op.
     */
    private static final String INDEX_ORGANIZATION_MEMBER = "CREATE INDEX IF NOT EXISTS `index_organization_member_id` ON "
            + TABLE_NAME_ORGANIZATION_MEMBER + "(`member_id`);";

    /**
     * uid is UNIQUE, so a second plain insert for the same user id is rejected by the constraint
     * and at most one row per id can exist.
     */
    private static final String TABLE_DEL_USER = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_DEL_USER + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n" + "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n"
            + "  `name` VARCHAR(16) NULL DEFAULT NULL ,\n" + "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL, \n"
            + "  `portrait_big_url` VARCHAR(256) NULL DEFAULT NULL \n" + "  );";

    /**
     * Column names are written in single quotes here; SQLite accepts a quoted string as a column
     * name in this position. key_word is UNIQUE, so saving the same text again conflicts instead
     * of adding a row, and create_time falls back to 0 when not supplied.
     */
    private static final String TABLE_SEARCH_HISTORY_RECORD = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_SEARCH_HISTORY_RECORD + " (\n" + "  'key_word' VARCHAR(256) UNIQUE,\n" + "  'create_time' INTEGER NOT NULL DEFAULT 0\n" + "  );";

    /**
     * One row per company uid. Counters, version, type and the int_p1/int_p2 columns default to 0,
     * while the text fields and level/hidden default to NULL, so readers must handle NULL for
     * those.
     */
    private static final String TABLE_COMPANY = "CREATE TABLE IF NOT EXISTS  " + TABLE_NAME_COMPANY + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n" + "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n"
            + "  `name` VARCHAR(64) NULL DEFAULT NULL ,\n" + "  `full_name` VARCHAR(64) NULL DEFAULT NULL ,\n"
            + "  `address` VARCHAR(128) NULL DEFAULT NULL ,\n" + "  `version` INTEGER NOT NULL DEFAULT 0, \n"
            + "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n" + "  `email` VARCHAR(64) NULL DEFAULT NULL,\n"
            + "  `phone` VARCHAR(16) NULL DEFAULT NULL ,\n" + "  `member_count` INTEGER  NOT NULL DEFAULT 0,\n"
            + "  `parent_id` VARCHAR(36) NULL DEFAULT NULL ,\n" + "  `group_id` VARCHAR(36) NULL DEFAULT NULL ,\n"
            + "  `group_manager_id` VARCHAR(36) NULL DEFAULT NULL ,\n" + "  `level` INTEGER NULL DEFAULT NULL, \n"
            + "  `hidden` INTEGER NULL DEFAULT NULL, \n" + "  `int_p1` INTEGER NOT NULL DEFAULT 0 ,\n"
            + "  `int_p2` INTEGER NOT NULL DEFAULT 0 ,\n" + "  `vchar_p3` VARCHAR(36) NULL DEFAULT NULL, \n"
            + "  `type` INTEGER NOT NULL DEFAULT 0, \n" + "  `name_pinyin_initial` VARCHAR(160) DEFAULT NULL, \n"
            + "  `name_pinyin_full` VARCHAR(256) DEFAULT NULL \n" + "  );";

    /**
     * name is NOT NULL with no default, so every insert must supply it. parent_id is also NOT NULL
     * but defaults to 0, so a department inserted without a parent gets 0 rather than NULL.
     */
    private static final String TABLE_DEPARTMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_DEPARTMENT + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n" + "  `uid` VARCHAR(36) NOT NULL UNIQUE ,\n"
            + "  `name` VARCHAR(16) NOT NULL ,\n" + "  `parent_id` VARCHAR(36) NOT NULL DEFAULT 0,\n"
            + "  `manager_id` VARCHAR(36) DEFAULT NULL ,\n" + "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n"
            + "  `depart_path` VARCHAR(128) NULL DEFAULT NULL ,\n" + "  `full_name` VARCHAR(64) NULL DEFAULT NULL ,\n"
            + "  `company_id` VARCHAR(36) NULL DEFAULT NULL ,\n" + "  `member_count` INTEGER NOT NULL DEFAULT 0 ,\n"
            + "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" + "  `update_dt` INTEGER NOT NULL DEFAULT 0 ,\n"
            + "  `version` INTEGER NOT NULL DEFAULT 0 ,\n" + "  `int_p1` INTEGER NOT NULL DEFAULT 0 ,\n"
            + "  `int_p2` INTEGER NOT NULL DEFAULT 0 ,\n" + "  `vchar_p3` VARCHAR(36) NULL DEFAULT NULL, \n"
            + "  `name_pinyin_initial` VARCHAR(160) NULL DEFAULT NULL, \n"
            + "  `name_pinyin_full` VARCHAR(256) NULL DEFAULT NULL \n" + "  );";

    /**
     * unique(parent_id, member_id) lets one member sit under several parents but only once under
     * each: rows (A, m1) and (B, m1) both fit, a second (A, m1) conflicts. member_id is nullable,
     * and SQLite treats NULLs as distinct in a UNIQUE constraint, so rows with a NULL member_id
     * never conflict.
     */
    private static final String TABLE_ORGANIZATION_MEMBER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_ORGANIZATION_MEMBER + " (\n" + "  `_id` INTEGER primary key autoincrement,\n"
            + "  `parent_id` VARCHAR(36) NOT NULL,\n" + "  `parent_type` TINYINT(4) NOT NULL DEFAULT 0,\n"
            + "  `type` TINYINT(4) NOT NULL DEFAULT 0,\n" + "  `member_id` VARCHAR(36) NULL DEFAULT NULL,\n"
            + "  `dorder` INTEGER NULL DEFAULT 0,\n" + "  `path`  VARCHAR(128) NULL DEFAULT NULL ,\n"
            + "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" + "  `update_dt` INTEGER NOT NULL DEFAULT 0, \n"
            + "    unique(parent_id, member_id)   );";

    /**
     * uid is UNIQUE, so each group id has one row. max_count defaults to 10000 and member_count to
     * 0 when an insert omits them; is_mute, is_verify, group_status and both permission columns
     * default to 0.
     */
    private static final String TABLE_GROUP = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_GROUP + " (\n"
            + "  `_id` INTEGER primary key autoincrement,\n" + "  `uid` VARCHAR(36) NOT NULL UNIQUE ,\n"
            + "  `name` VARCHAR(32) NULL DEFAULT NULL ,\n" + "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n"
            + "  `type` TINYINT(4) NULL DEFAULT NULL ,\n" + "  `depart_id` VARCHAR(36) NULL DEFAULT NULL ,\n"
            + "  `manager_id` VARCHAR(36) NULL DEFAULT NULL ,\n" + "  `creator_id` VARCHAR(36) NULL DEFAULT NULL ,\n"
            + "  `notice` TEXT NULL DEFAULT NULL ,\n" + "  `notice_update_dt` INTEGER NOT NULL DEFAULT 0 ,\n"
            + "  `member_count` INTEGER  NOT NULL DEFAULT 0," + "\n  `max_count` INTEGER NOT NULL DEFAULT 10000,\n"
            + "  `company_id` VARCHAR(36) NULL ,\n" + "  `pinyin_initial` VARCHAR(160) NULL, \n"
            + "  `pinyin_full` VARCHAR(256) NULL, \n" + "  `version` INTEGER NOT NULL DEFAULT 0, \n"
            + "  `is_mute` TINYINT(2) NOT NULL DEFAULT 0, \n" + "  `is_verify` TINYINT(2) NOT NULL DEFAULT 0, \n"
            + "  `group_status` TINYINT(2) NOT NULL DEFAULT 0, \n"
            + "  `permission_invite_member` INTEGER NOT NULL DEFAULT 0, \n"
            + "  `permission_publish_notice` INTEGER NOT NULL DEFAULT 0 \n" + "  );";

    /**
     * Each staff uid has at most one row. name, alias and duty each sit next to a pinyin
     * initial/full pair; these are separate stored columns, so code that writes name, alias or
     * duty must write the matching pinyin columns as well or they stay NULL.
     */
    private static final String TABLE_STAFF = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_STAFF + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n" + "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n"
            + "  `email` VARCHAR(64) NULL DEFAULT NULL,\n" + "  `name` VARCHAR(16) NULL DEFAULT NULL ,\n"
            + "  `mobile` VARCHAR(16) NULL DEFAULT NULL ,\n" + "  `tel` VARCHAR(16) NULL ,\n"
            + "  `alias` VARCHAR(16) NULL ,\n" + "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n"
            + "  `portrait_big_url` VARCHAR(256) NULL DEFAULT NULL ,\n"
            + "  `depart_id` VARCHAR(36) NULL DEFAULT NULL ,\n"
            + "  `company_id` VARCHAR(36) NULL DEFAULT NULL ,\n" + "  `duty` VARCHAR(16) NULL ,\n"
            + "  `version` INTEGER NOT NULL DEFAULT 0, \n" + "  `name_pinyin_initial` VARCHAR(160) NULL, \n"
            + "  `name_pinyin_full` VARCHAR(256) NULL, \n" + "  `alias_pinyin_initial` VARCHAR(160) NULL, \n"
            + "  `alias_pinyin_full` VARCHAR(256) NULL ,\n" + "  `supervisor_id` VARCHAR(36) NULL ,\n"
            + "  `user_type` INTEGER NOT NULL DEFAULT 0 ,\n"
            + "  `supervisor_name` VARCHAR(16) NULL DEFAULT NULL ,\n" + "  `state` INTEGER NOT NULL DEFAULT 0, \n"
            + "  `executive_level` INTEGER NOT NULL DEFAULT 0, \n" + "  `int_p1` INTEGER NOT NULL DEFAULT 0, \n"
            + "  `int_p2` INTEGER NOT NULL DEFAULT 0, \n" + "  `vchar_p3` VARCHAR(36) NULL DEFAULT NULL, \n"
            + "  `duty_pinyin_initial` VARCHAR(160) DEFAULT NULL, \n"
            + "  `duty_pinyin_full` VARCHAR(256) DEFAULT NULL, \n" + "  `extra` TEXT NULL DEFAULT NULL \n"
            + "  );";

    /**
     * unique(group_id, staff_id) allows one row per staff id per group. Both columns are nullable,
     * and since SQLite treats NULLs as distinct in UNIQUE, a row with a NULL in either column
     * never conflicts.
     */
    private static final String TABLE_GROUP_MEMBER = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_GROUP_MEMBER + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n" + "  `group_id` VARCHAR(36) NULL DEFAULT NULL ,\n"
            + "  `staff_id` VARCHAR(36) NULL DEFAULT NULL ,\n" + "  `gorder` INTEGER NULL DEFAULT 0 ,\n"
            + "  `galias` VARCHAR(16) NULL DEFAULT NULL ,\n" + "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n"
            + "  `update_dt` INTEGER NOT NULL DEFAULT 0 ,\n" + "  `status` TINYINT(4) NULL DEFAULT NULL, \n"
            + "  `mute_status` TINYINT(2) NOT NULL DEFAULT 0, \n" + "   unique(group_id, staff_id)   );";


    /**
     * serviceType is UNIQUE, so the table keeps a single version number per service type; version
     * defaults to 0 when a row is inserted without one.
     */
    private static final String TABLE_VERSION = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_VERSION + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n" + "  `serviceType` VARCHAR(36) NOT NULL UNIQUE,\n"
            + "  `version` INTEGER NOT NULL DEFAULT 0 \n" + "  );";

    /**
     * group_id is UNIQUE, so a given group id can appear only once; both timestamps default to 0.
     */
    private static final String TABLE_FAV_GROUP = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FAV_GROUP + " (\n"
            + "  `_id` INTEGER primary key autoincrement,\n" + "  `group_id` VARCHAR(36) NOT NULL UNIQUE,\n"
            + "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" + "  `update_dt` INTEGER NOT NULL DEFAULT 0  "
            + " );";

    /**
     * contact_id is UNIQUE, so a given contact id can appear only once; both timestamps default to
     * 0.
     */
    private static final String TABLE_FAV_CONTACT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FAV_CONTACT + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n" + "  `contact_id` VARCHAR(36) NOT NULL UNIQUE,\n"
            + "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" + "  `update_dt` INTEGER NOT NULL DEFAULT 0 \n"
            + "   );";

    /**
     * One row per uid, since uid is UNIQUE; state and read_state default to 0 when not supplied.
     */
    private static final String TABLE_FRIEND_REQUEST = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FRIEND_REQUEST
            + "(\n" + "  `_id` INTEGER primary key autoincrement ,\n" + "  `uid` VARCHAR(36) NOT NULL UNIQUE, \n"
            + "  `requestId` VARCHAR(36) NULL DEFAULT NULL,\n" + "  `content` VARCHAR(128) NULL DEFAULT NULL,\n"
            + "  `state` INTEGER NOT NULL DEFAULT 0, \n" + "  `read_state` INTEGER NOT NULL DEFAULT 0, \n"
            + "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" + "  `update_dt` INTEGER NOT NULL DEFAULT 0 \n"
            + "   );";

    /**
     * One row per uid; forder is nullable and defaults to 0 when omitted.
     */
    private static final String TABLE_FRIENDS = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FRIENDS + "(\n"
            + "  `_id` INTEGER primary key autoincrement ,\n" + "   `uid` VARCHAR(36) NOT NULL UNIQUE, \n"
            + "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" + "  `update_dt` INTEGER NOT NULL DEFAULT 0 ,\n"
            + "  `forder` INTEGER NULL DEFAULT 0    );";

    // pin tables
    private static final String TABLE_PIN_MESSAGE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PIN_MESSAGE + " (\n"
            + "  `uid` VARCHAR(36) primary key ,\n" + "  `creator_uid` INTEGER NOT NULL DEFAULT 0 ,\n"
            + "  `title` VARCHAR(256) NULL ,\n" + "  `type` TINYINT(2) NULL DEFAULT 0 ,\n"
            + "  `content` TEXT NULL DEFAULT NULL ,\n" + "  `create_dt` INTEGER NULL DEFAULT 0,\n"
            + "  `send_dt` INTEGER NULL DEFAULT 0 ,\n" + "  `confirm_dt` INTEGER NULL DEFAULT 0,\n"
            + "  `delayed` TINYINT(2) NOT NULL DEFAULT NULL ,\n" + "  `confirmed` TINYINT(2) NOT NULL DEFAULT NULL ,\n"
            + "  `delayed_send_dt` INTEGER NULL DEFAULT NULL ,\n" + "  `delayed_sending_dt` INTEGER NOT NULL DEFAULT 0 ,\n"
            + "  `send_sms` TINYINT(2) NOT NULL DEFAULT NULL ,\n" + "  `un_read_comment_count` INTEGER NULL DEFAULT NULL ,\n"
            + "  `comment_count` INTEGER NULL DEFAULT NULL ,\n" + "  `attachment_count` INTEGER NULL DEFAULT NULL ,\n"
            + "  `un_confirm_count` INTEGER NULL DEFAULT NULL \n" + "  );";

    /**
     * Same columns as t_pin_message. uid is the primary key without autoincrement, so rows are
     * keyed by the uid the caller supplies. delayed, confirmed and send_sms are NOT NULL yet
     * default to NULL, so an insert that omits any of them fails the constraint; callers must
     * always provide all three.
     */
    private static final String TABLE_PIN_INBOX = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PIN_INBOX + " (\n"
            + "  `uid` VARCHAR(36) primary key ,\n" + "  `creator_uid` INTEGER NOT NULL DEFAULT 0 ,\n"
            + "  `title` VARCHAR(256) NULL,\n" + "  `type` TINYINT(2) NULL DEFAULT 0 ,\n"
            + "  `content` TEXT NULL DEFAULT NULL ,\n" + "  `create_dt` INTEGER NULL DEFAULT 0,\n"
            + "  `send_dt` INTEGER NULL DEFAULT 0 ,\n" + "  `confirm_dt` INTEGER NULL DEFAULT 0,\n"
            + "  `delayed` TINYINT(2) NOT NULL DEFAULT NULL ,\n" + "  `confirmed` TINYINT(2) NOT NULL DEFAULT NULL ,\n"
            + "  `delayed_send_dt` INTEGER NULL DEFAULT NULL ,\n" + "  `delayed_sending_dt` INTEGER NOT NULL DEFAULT 0 ,\n"
            + "  `send_sms` TINYINT(2) NOT NULL DEFAULT NULL ,\n" + "  `un_read_comment_count` INTEGER NULL DEFAULT NULL ,\n"
            + "  `comment_count` INTEGER NULL DEFAULT NULL ,\n" + "  `attachment_count` INTEGER NULL DEFAULT NULL ,\n"
            + "  `un_confirm_count` INTEGER NULL DEFAULT NULL \n" + "  );";

    /**
     * Column for column the same as t_pin_inbox and t_pin_message, so a column change meant for
     * all three has to be made in each string as well as in a migration.
     */
    private static final String TABLE_PIN_OUTBOX = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PIN_OUTBOX + " (\n"
            + "  `uid` VARCHAR(36) primary key ,\n" + "  `creator_uid` INTEGER NOT NULL DEFAULT 0 ,\n"
            + "  `title` VARCHAR(256) NULL ,\n" + "  `type` TINYINT(2) NULL DEFAULT 0 ,\n"
            + "  `content` TEXT NULL DEFAULT NULL ,\n" + "  `create_dt` INTEGER NULL DEFAULT 0,\n"
            + "  `send_dt` INTEGER NULL DEFAULT 0 ,\n" + "  `confirm_dt` INTEGER NULL DEFAULT 0,\n"
            + "  `delayed` TINYINT(2) NOT NULL DEFAULT NULL ,\n" + "  `confirmed` TINYINT(2) NOT NULL DEFAULT NULL ,\n"
            + "  `delayed_send_dt` INTEGER NULL DEFAULT NULL ,\n" + "  `delayed_sending_dt` INTEGER NOT NULL DEFAULT 0 ,\n"
            + "  `send_sms` TINYINT(2) NOT NULL DEFAULT NULL ,\n" + "  `un_read_comment_count` INTEGER NULL DEFAULT NULL ,\n"
            + "  `comment_count` INTEGER NULL DEFAULT NULL ,\n" + "  `attachment_count` INTEGER NULL DEFAULT NULL ,\n"
            + "  `un_confirm_count` INTEGER NULL DEFAULT NULL \n" + "  );";

    /**
     * Has no primary key; unique(user_id, pin_uid) keeps one row per user per pin. user_id is
     * nullable, so several rows with a NULL user_id and the same pin_uid can coexist. confirmed
     * must be given on insert for the same NOT NULL / DEFAULT NULL reason as the pin tables.
     */
    private static final String TABLE_PIN_RECEIVER = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PIN_RECEIVER + " (\n"
            + "  `user_id` VARCHAR(36) ,\n" + "  `pin_uid` VARCHAR(36) NOT NULL,\n"
            + "  `confirmed` TINYINT(2) NOT NULL DEFAULT NULL ,\n" + "  `confirm_dt` INTEGER NULL DEFAULT 0 ,\n"
            + "   unique(user_id, pin_uid)   );";

    /**
     * uid is the supplied primary key; user_id and pin_uid must be given, while parent_comment_id
     * and content default to NULL when omitted.
     */
    private static final String TABLE_PIN_COMMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PIN_COMMENT + " (\n"
            + "  `uid` VARCHAR(36) primary key ,\n" + "  `user_id` VARCHAR(36) NOT NULL ,\n"
            + "  `pin_uid` VARCHAR(36) NOT NULL ,\n" + "  `parent_comment_id` VARCHAR(36) DEFAULT NULL ,\n"
            + "  `content` TEXT NULL DEFAULT NULL ,\n" + "  `create_dt` INTEGER NULL DEFAULT 0 \n" + "  );";

    /**
     * size is declared BIGINT(20), which SQLite gives integer affinity, so 64-bit values fit; the
     * other descriptive columns are nullable.
     */
    private static final String TABLE_PIN_ATTACHMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PIN_ATTACHMENT
            + " (\n" + "  `uid` VARCHAR(36) primary key ,\n" + "  `pin_uid` VARCHAR(36) NOT NULL ,\n"
            + "  `name` VARCHAR(1000) NULL ,\n" + "  `saved_name` VARCHAR(1000) NULL ,\n"
            + "  `mime_type` VARCHAR(256) NULL ,\n" + "  `size` BIGINT(20) NULL DEFAULT NULL ,\n"
            + "  `url` VARCHAR(1000) NULL ,\n" + "  `create_dt` INTEGER NULL DEFAULT 0 \n" + "  );";

    /**
     * uid is not UNIQUE here, so many detail rows can share one uid, unlike t_call_log where uid
     * is UNIQUE. All four numeric columns default to 0.
     */
    private static final String TABLE_CALL_LOG_DETAIL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CALL_LOG_DETAIL
            + " (\n" + "  `_id` INTEGER primary key autoincrement ,\n" + "  `uid` VARCHAR NOT NULL, \n"
            + "  `call_type`  INTEGER NOT NULL DEFAULT 0 ,\n"
            + "  `call_status`  INTEGER NOT NULL DEFAULT 0 ,\n" + "  `start_time` INTEGER NOT NULL DEFAULT 0 ,\n"
            + "  `duration` INTEGER NOT NULL DEFAULT 0 \n" + "  );";

    // table calllog
    private static final String TABLE_CALL_LOG = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CALL_LOG + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n" + "  `uid` VARCHAR NOT NULL UNIQUE,\n"
            + "  `initiator` VARCHAR(36) DEFAULT NULL,\n" + "  `participant_ids` VARCHAR DEFAULT NULL,\n"
            + "  `participant_numbers` VARCHAR DEFAULT NULL,\n" + "  `portrait_url` VARCHAR(256) DEFAULT NULL ,\n"
            + "  `detail_id` INTEGER \n" + "  );";

    /**
     * setting_type is UNIQUE, so each setting type has a single row; value and extra are VARCHAR
     * without a length and default to NULL.
     */
    private static final String TABLE_SETTING = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SETTING + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n" + "  `setting_type` VARCHAR(36) NOT NULL UNIQUE,\n"
            + "  `value` VARCHAR DEFAULT NULL,\n" + "  `extra` VARCHAR DEFAULT NULL \n" + "  );";

    /**
     * Carries the uid, name, pinyin and portrait columns also found in t_staff, without the
     * organization fields; user_type defaults to 0.
     */
    private static final String TABLE_ROBOT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ROBOT + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n" + "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n"
            + "  `name` VARCHAR(16) NULL DEFAULT NULL ,\n" + "  `name_pinyin_initial` VARCHAR(160) NULL, \n"
            + "  `name_pinyin_full` VARCHAR(256) NULL, \n" + "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n"
            + "  `user_type` INTEGER NOT NULL DEFAULT 0 \n" + "  );";

    /**
     * unique(cid, type) lets the same cid appear once per type: (c1, 1) and (c1, 3) both fit, a
     * second (c1, 1) conflicts. top and dnd default to 0.
     */
    private static final String TABLE_CONVERSATION = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CONVERSATION + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n" + "  `cid` VARCHAR(36) NOT NULL, \n"
            + "  `type` INTEGER NOT NULL DEFAULT 0, \n" + "  `top` INTEGER NOT NULL DEFAULT 0, \n"
            + "  `dnd` INTEGER NOT NULL DEFAULT 0, \n" + "  `bg` VARCHAR(256) NULL, \n" + "   unique(cid, type)   );";

    /**
     * type defaults to 2 rather than 0, so an insert that leaves it out stores 2; state and both
     * timestamps default to 0.
     */
    private static final String TABLE_PUBLIC_SERVICE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PUBLIC_SERVICE
            + " (\n" + "  `_id` INTEGER primary key autoincrement ,\n" + "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n"
            + "  `name` VARCHAR(16) NULL DEFAULT NULL ,\n" + "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL, \n"
            + "  `description` VARCHAR DEFAULT NULL, \n" + "  `state` INTEGER NOT NULL DEFAULT 0, \n"
            + "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" + "  `update_dt` INTEGER NOT NULL DEFAULT 0 , \n"
            + "  `type` INTEGER NOT NULL DEFAULT 2, \n" + "  `home_page_url` VARCHAR(256) NULL DEFAULT NULL \n"
            + "  );";

    /**
     * Both enable flags default to 1, so a row inserted with only uid and menu has both flags set
     * to 1; uid is UNIQUE, giving one menu row per uid.
     */
    private static final String TABLE_PUBLIC_SERVICE_MENU = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_PUBLIC_SERVICE_MENU + " (\n" + "  `_id` INTEGER primary key autoincrement ,\n"
            + "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n" + "  `menu` VARCHAR DEFAULT NULL, \n"
            + "  `menu_enable` TINYINT(2) NOT NULL DEFAULT 1, \n"
            + "  `input_enable` TINYINT(2) NOT NULL DEFAULT 1, \n" + "  `update_dt` INTEGER NOT NULL DEFAULT 0 \n"
            + "  );";



    /**
     * Only configures the helper; SQLiteOpenHelper opens no file and runs neither onCreate nor
     * onUpgrade until getWritableDatabase or getReadableDatabase is first called, so storing the
     * callback and user id after super is early enough.
     */
    public DbHelper(Context context, String dbUserId, DbHelperCallback callback) {
        // SQLiteOpenHelper resolves and opens rce_db through the context passed here, so file
        // access goes through the DBContext built from dbUserId rather than the caller's plain
        // context. The null factory selects the default cursor factory.
        super(new DBContext(context, dbUserId), DB_NAME, null, DB_VERSION);
        this.dbHelperCallback = callback;
        this.dbUserId = dbUserId;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All CREATE statements and the callback run in this one transaction. SQLiteOpenHelper
        // already wraps onCreate in its own transaction, so this one nests inside it, and the work
        // reaches disk only when the outer one commits.
        db.beginTransaction();
        db.execSQL(TABLE_COMPANY);
        db.execSQL(TABLE_DEPARTMENT);
        db.execSQL(TABLE_ORGANIZATION_MEMBER);
        db.execSQL(INDEX_ORGANIZATION_MEMBER);

        db.execSQL(TABLE_GROUP);
        db.execSQL(TABLE_STAFF);
        db.execSQL(TABLE_GROUP_MEMBER);
        db.execSQL(TABLE_FAV_GROUP);
        db.execSQL(TABLE_FAV_CONTACT);
        db.execSQL(TABLE_VERSION);
        db.execSQL(TABLE_CONVERSATION);
        db.execSQL(TABLE_PIN_MESSAGE);
        db.execSQL(TABLE_PIN_INBOX);
        db.execSQL(TABLE_PIN_OUTBOX);
        db.execSQL(TABLE_PIN_RECEIVER);
        db.execSQL(TABLE_PIN_COMMENT);
        db.execSQL(TABLE_PIN_ATTACHMENT);
        db.execSQL(TABLE_FRIEND_REQUEST);
        db.execSQL(TABLE_FRIENDS);
        db.execSQL(TABLE_CALL_LOG);
        db.execSQL(TABLE_CALL_LOG_DETAIL);
        db.execSQL(TABLE_SETTING);
        db.execSQL(TABLE_ROBOT);
        db.execSQL(TABLE_SEARCH_HISTORY_RECORD);
        db.execSQL(TABLE_DEL_USER);
        db.execSQL(TABLE_PUBLIC_SERVICE);
        db.execSQL(TABLE_PUBLIC_SERVICE_MENU);

        // Runs after every built-in table exists, so the callback can add tables, indexes or rows
        // that refer to them.
        if (dbHelperCallback != null) {
            dbHelperCallback.onCreate(db);
        }

        // Marks the nested transaction successful before ending it; ending it without this mark
        // would roll back the whole set of tables together with the outer transaction.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs under DB_NAME as the tag, not under the TAG field.
        RceLog.d(DB_NAME, "onUpgrade : " + oldVersion + " -> " + newVersion);
        // Same nested-transaction pattern as onCreate: migration and callback commit as one unit
        // with the platform's own upgrade transaction, which also stamps the new version.
        db.beginTransaction();
        // Migration from oldVersion to newVersion is delegated and runs before the callback, so
        // callback code sees the already migrated schema.
        DbMigrationManager.onUpgrade(db, oldVersion, newVersion);
        if (dbHelperCallback != null) {
            dbHelperCallback.onUpgrade(db, oldVersion, newVersion);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Prepares keyWord for use inside a single-quoted SQL string and a LIKE pattern. Single quotes
     * are doubled for the string literal. / [ ] % and _ get a "/" prefix, which only takes effect
     * when the query's LIKE clause declares ESCAPE '/'. For example, 50%_a'b becomes 50/%/_a''b. A
     * null keyWord throws NullPointerException.
     */
    public static String sqliteEscape(String keyWord) {
        keyWord = keyWord.replace("'", "''");// change ' to '' according
        // sqlit syntax
        keyWord = keyWord.replace("/", "//");
        // The / doubling just above must run before these lines. Otherwise the / they add would be
        // doubled too: % would become /% and then //%, escaping the slash instead of the percent
        // sign.
        keyWord = keyWord.replace("[", "/[");
        keyWord = keyWord.replace("]", "/]");
        keyWord = keyWord.replace("%", "/%");
        keyWord = keyWord.replace("_", "/_");
        // Returns only the escaped text; the caller still has to wrap it in quotes and add the
        // ESCAPE '/' clause to its LIKE.
        return keyWord;
    }

    /**
     * Returns the user id given to the constructor, or null if null was passed.
     */
    public String getCurrentDbUserId() {
        return dbUserId;
    }

}
