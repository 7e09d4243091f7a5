package cn.rongcloud.rce.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.rongcloud.rce.lib.conference.ConferenceCallClient;
import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.db.DbHelper;

/**
 * Holds the data layer together: the context and configuration, the UI handler, the background
 * handler that every task's server and database work runs on, the registered tasks and the
 * logged-in user's database.
 */
public class TaskManager {
    private static final TaskManager INSTANCE = new TaskManager();

    private final List<ITask> tasks = new ArrayList<>();
    private final List<ITask> appTasks = new ArrayList<>();
    private final TaskDispatcher taskDispatcher = new TaskDispatcher(tasks);
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private EABConfig config;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private DbHelper dbHelper;
    private boolean tasksInitialized;

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    /** Adds an app's own task; the data layer's tasks come first. */
    public static void registerTask(ITask task) {
        synchronized (INSTANCE.tasks) {
            if (!INSTANCE.appTasks.contains(task)) {
                INSTANCE.appTasks.add(task);
            }
        }
    }

    /**
     * Keeps the context and configuration, starts the background thread and lines up the tasks
     * (the data layer's own, then those registered or given here). The logged-in user's database,
     * if any, is opened. Call initTasks once the feature configuration is there.
     */
    public static void init(Context context, EABConfig config, List<ITask> extraTasks) {
        TaskManager manager = INSTANCE;
        manager.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        manager.config = config;
        if (manager.backgroundThread != null) {
            manager.backgroundThread.quitSafely();
        }
        manager.backgroundThread = new HandlerThread("rce-background");
        manager.backgroundThread.start();
        manager.backgroundHandler = new Handler(manager.backgroundThread.getLooper());
        if (extraTasks != null) {
            for (ITask task : extraTasks) {
                registerTask(task);
            }
        }
        synchronized (manager.tasks) {
            manager.tasks.clear();
            manager.tasks.addAll(Arrays.asList(CacheTask.getInstance(), AuthTask.getInstance(),
                    UserTask.getInstance(), OrganizationTask.getInstance(), CompanyTask.getInstance(),
                    SettingTask.getInstance(), ConversationTask.getInstance(), PresenceTask.getInstance(),
                    QRCodeTask.getInstance(), ThemeTask.getInstance(), DevicesManagerTask.getInstance(),
                    GroupTask.getInstance(), FriendTask.getInstance(), PublicServiceTask.getInstance(),
                    PinTask.getInstance(), IMTask.getInstance(), CallLogTask.getInstance(),
                    ConferenceCallClient.getInstance()));
            manager.tasks.addAll(manager.appTasks);
        }
        manager.tasksInitialized = false;
        manager.closeDb();
        String userId = CacheTask.getInstance().getUserId();
        if (userId != null && !userId.isEmpty()) {
            manager.openDb(userId);
        }
    }

    /** Gives every task its onInit, once per init. */
    public void initTasks() {
        List<ITask> all;
        synchronized (tasks) {
            if (tasksInitialized) {
                return;
            }
            tasksInitialized = true;
            all = new ArrayList<>(tasks);
        }
        for (ITask task : all) {
            task.onInit(context, taskDispatcher);
        }
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public Handler getBackgroundHandler() {
        return backgroundHandler;
    }

    public Context getContext() {
        return context;
    }

    public EABConfig getConfig() {
        return config;
    }

    public TaskDispatcher getTaskDispatcher() {
        return taskDispatcher;
    }

    /** The logged-in user's database, or null when nobody is logged in. */
    public synchronized DbHelper getDbHelper() {
        return dbHelper;
    }

    synchronized void openDb(String userId) {
        if (dbHelper != null && userId.equals(dbHelper.getCurrentDbUserId())) {
            return;
        }
        closeDb();
        dbHelper = new DbHelper(context, userId, null);
    }

    synchronized void closeDb() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }
}
