/*
 * Calls CrashHandler.uncaughtException once on the test thread and checks its effects on disk, in
 * log.db and on the process. A temporary SecurityManager turns the handler's System.exit into a
 * SecurityException, so the JVM running the tests survives. It also records the exit status, and
 * the previous manager is put back in a finally block.
 */
package com.calsalia.ecloud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Process;

import com.calsalia.ecloud.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An uncaught exception: the log system records the end of the run, the day's bug file gets the trace, the process is killed and the JVM told to exit. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsLoggedAndEndsTheProcess() throws Exception {
        // The handler is initialised with the application before the crash.
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        // External storage is reported as mounted and the root folder exists, so the bug file can
        // be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(FileHelper.ecloud_root).mkdirs();
        // The handler ends the JVM as it ends the app (System.exit(0)); here that is stopped and seen.
        SecurityManager before = System.getSecurityManager();
        int[] exit = {-1};
        // checkPermission is left empty so every other permission passes; only checkExit is
        // intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                // Throwing stops the exit from happening; the status is recorded first.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom in test"));
        } finally {
            System.setSecurityManager(before);
        }
        // exit stays -1 if no exit was tried, so 0 here shows that System.exit(0) was called.
        assertEquals(0, exit[0]);

        // The bug file is named by today's date in yyyy-MM-dd form, followed by -bug.log.
        File bugs = new File(FileHelper.ecloud_root, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + "-bug.log");
        assertTrue(new String(Files.readAllBytes(bugs.toPath()), StandardCharsets.UTF_8).contains("IllegalStateException: boom in test"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("log.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Exactly one row of log_type "2" records the end of the run.
        try (Cursor ends = db.rawQuery("SELECT COUNT(*) FROM log_record WHERE log_type = ?", new String[] {"2"})) {
            ends.moveToFirst();
            assertEquals(1, ends.getInt(0));
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
