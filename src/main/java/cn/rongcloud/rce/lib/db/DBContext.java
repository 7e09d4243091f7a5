/*
 * Wraps a context so that the database names it opens, creates and deletes are prefixed with the
 * user id. A helper that works through this context therefore gets each user's own file.
 */
package cn.rongcloud.rce.lib.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * A context whose databases are named for the user (&lt;userId&gt;_rce_db in the app's database
 * folder), so every user's rce_db is a separate file.
 */
public class DBContext extends ContextWrapper {
    private final String userId;

    public DBContext(Context base, String userId) {
        super(base);
        this.userId = userId;
    }

    @Override
    public File getDatabasePath(String name) {
        // For example, userId "u1" and name "rce_db" give the file "u1_rce_db" in the app's
        // database folder.
        return super.getDatabasePath(userId + "_" + name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The file is opened directly at the user-prefixed path. The mode argument is not passed
        // on.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }

    @Override
    public boolean deleteDatabase(String name) {
        // Only the prefixed file is removed, so other users' databases stay.
        return SQLiteDatabase.deleteDatabase(getDatabasePath(name));
    }
}
