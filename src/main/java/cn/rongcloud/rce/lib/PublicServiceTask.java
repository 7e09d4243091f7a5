/*
 * Reads public service accounts for chats. fetch is the only path to the server: it parses the
 * account, then writes its info row and its menu row with one update time, replacing conflicting
 * rows. getPublicServiceInfo prefers the stored row and asks the server only when none is stored.
 * getPublicServiceProfile always asks the server first, then builds the profile from the database
 * and uses the fetched info only when nothing is stored. isExtensionEnable reads only the stored
 * input flag.
 */
package cn.rongcloud.rce.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.model.PublicServiceInfo;
import cn.rongcloud.rce.lib.net.RceHttpClient;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.PublicServiceMenuItem;
import io.rong.imlib.model.PublicServiceProfile;

/**
 * Public service accounts: their info (t_public_service) and their chat menus with whether the chat
 * takes input (t_public_service_menu), fetched from the server and kept.
 */
public class PublicServiceTask extends ITask {
    private static final PublicServiceTask INSTANCE = new PublicServiceTask();

    private PublicServiceTask() {
    }

    public static PublicServiceTask getInstance() {
        return INSTANCE;
    }

    /** From the database when it is there, else from the server. */
    public void getPublicServiceInfo(final String id, final SimpleResultCallback<PublicServiceInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // A stored row is enough, so this call can return data that is older than the
                // server's.
                PublicServiceInfo info = infoFromDb(id);
                if (info != null) {
                    callback.onSuccess(info);
                    return;
                }
                try {
                    callback.onSuccess(fetch(id));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    public void getPublicServiceInfoFromServer(final String id, final Callback<PublicServiceInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Always asks the server, and the answer also refreshes the stored rows.
                    callback.onSuccess(fetch(id));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /** The account with its menu, as the server has it now; from the database when it cannot be reached. */
    public void getPublicServiceProfile(final Conversation.PublicServiceType type, final String id,
                                        final SimpleResultCallback<PublicServiceProfile> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // Stays null when fetch fails with NETWORK_ERROR, so the stored rows decide.
                PublicServiceInfo fetched = null;
                try {
                    fetched = fetch(id);
                } catch (RceHttpClient.RceException e) {
                    if (e.getErrorCode() != RceErrorCode.NETWORK_ERROR) {
                        callback.onFail(e.getErrorCode());
                        return;
                    }
                }
                // After a successful fetch this reads the rows fetch has just written, so both
                // branches build from the same source.
                PublicServiceInfo info = infoFromDb(id);
                if (info == null) {
                    info = fetched;
                }
                // Both sources are empty when there is no stored row and no network, or no
                // database and no answer. Either case is reported as NETWORK_ERROR.
                if (info == null) {
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                    return;
                }
                PublicServiceProfile profile = new PublicServiceProfile();
                profile.setTargetId(id);
                profile.setName(info.getName());
                // A null or empty portrait URL gives a null Uri instead of parsing an empty
                // string.
                profile.setPortraitUri(TextUtils.isEmpty(info.getPortraitUrl()) ? null : Uri.parse(info.getPortraitUrl()));
                profile.setIntroduction(info.getDescription());
                profile.setPublicServiceType(type);
                DbHelper dbHelper = getDbHelper();
                if (dbHelper != null) {
                    // Menu items are set only when menu_enable is 1. With no matching row the
                    // profile has no menu.
                    Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                            "SELECT menu FROM t_public_service_menu WHERE uid = ? AND menu_enable = 1", new String[]{id});
                    if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                        // fetch stores the menu as JSON text, so it is parsed back into an array
                        // here.
                        profile.setMenuItems(menuItems(new JsonParser().parse(cursor.getString(0)).getAsJsonArray()));
                    }
                    cursor.close();
                }
                callback.onSuccess(profile);
            }
        });
    }

    /** Whether the account's chat takes input, as the database has it (yes when unknown). */
    public boolean isExtensionEnable(String id) {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null || id == null) {
            return true;
        }
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT input_enable FROM t_public_service_menu WHERE uid = ?",
                new String[]{id});
        // With no stored row this gives true; a stored input_enable of 0 gives false.
        boolean enable = !cursor.moveToFirst() || cursor.getInt(0) == 1;
        cursor.close();
        return enable;
    }

    // ---------------------------------------------------------------- server and database

    private PublicServiceInfo fetch(String id) throws RceHttpClient.RceException {
        if (TextUtils.isEmpty(id)) {
            // Rejects a null or empty id before any request. getPublicServiceInfo passes this code
            // to onFail.
            throw new RceHttpClient.RceException(RceErrorCode.INVALID_PARAMETER, null);
        }
        JsonObject json = RceHttpClient.get("public_services/" + Uri.encode(id)).getAsJsonObject();
        PublicServiceInfo info = RceHttpClient.GSON.fromJson(json, PublicServiceInfo.class);
        DbHelper dbHelper = getDbHelper();
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The info row and the menu row share this timestamp.
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("uid", id);
            values.put("name", info.getName());
            values.put("portrait_url", info.getPortraitUrl());
            values.put("description", info.getDescription());
            values.put("home_page_url", info.getHomePageUrl());
            // The enable and type fields are read from the raw JSON, not from PublicServiceInfo.
            values.put("state", json.get("enable").getAsBoolean() ? 1 : 0);
            values.put("type", json.get("type").getAsInt());
            values.put("update_dt", now);
            db.insertWithOnConflict(DbHelper.TABLE_NAME_PUBLIC_SERVICE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            ContentValues menu = new ContentValues();
            menu.put("uid", id);
            // Without a "menu" key the column is null, and getPublicServiceProfile then sets no
            // menu items.
            menu.put("menu", json.has("menu") ? json.get("menu").toString() : null);
            menu.put("menu_enable", json.get("menu_enable").getAsBoolean() ? 1 : 0);
            menu.put("input_enable", json.get("input_enable").getAsBoolean() ? 1 : 0);
            menu.put("update_dt", now);
            db.insertWithOnConflict(DbHelper.TABLE_NAME_PUBLIC_SERVICE_MENU, null, menu, SQLiteDatabase.CONFLICT_REPLACE);
        }
        return info;
    }

    private PublicServiceInfo infoFromDb(String id) {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null || id == null) {
            return null;
        }
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT name, portrait_url, description, home_page_url "
                + "FROM t_public_service WHERE uid = ?", new String[]{id});
        // Gives null when no row matches, so getPublicServiceInfo falls through to the server.
        PublicServiceInfo info = cursor.moveToFirst() ? new PublicServiceInfo(id, cursor.getString(0), cursor.getString(1),
                cursor.getString(2), cursor.getString(3)) : null;
        cursor.close();
        return info;
    }

    /**
     * Recurses into "sub_menus", so nested menus of any depth become nested items.
     */
    private static List<PublicServiceMenuItem> menuItems(JsonArray menu) {
        List<PublicServiceMenuItem> items = new ArrayList<>();
        for (JsonElement element : menu) {
            JsonObject json = element.getAsJsonObject();
            PublicServiceMenuItem item = new PublicServiceMenuItem();
            item.setId(UserTask.string(json, "id"));
            item.setName(UserTask.string(json, "name"));
            item.setUrl(UserTask.string(json, "url"));
            if (json.has("sub_menus")) {
                item.setSubMenuItems(menuItems(json.getAsJsonArray("sub_menus")));
            }
            items.add(item);
        }
        return items;
    }
}
