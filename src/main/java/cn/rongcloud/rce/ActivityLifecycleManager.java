/*
 * Tracks activities through one Application lifecycle listener that init registers. Each activity
 * is appended when created and removed when destroyed, so the tail of the list is the newest
 * living activity, which getActivity and getPreviousActivity read. Resume, pause and stop events
 * go out to three copy-on-write callback lists, so a callback may register or unregister during a
 * notification without breaking the loop. Nothing is tracked or reported until init runs, and
 * activities created before that never enter the list.
 */
package cn.rongcloud.rce;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the app's living activities in the order they were created and tells its listeners when
 * one resumes, pauses or stops. init may be called more than once; it listens only once.
 */
public class ActivityLifecycleManager {

    public interface IActivityResumeCallback {
        void onActivityResume(Activity activity);
    }

    public interface IActivityPauseCallback {
        void onActivityPause(Activity activity);
    }

    public interface IActivityStoppedCallback {
        void onActivityStopped(Activity activity);
    }

    private static final ActivityLifecycleManager INSTANCE = new ActivityLifecycleManager();

    /**
     * Kept in creation order with the newest at the end; both lookups depend on that order.
     */
    private final List<Activity> activities = new ArrayList<>();
    private final List<IActivityResumeCallback> resumeCallbacks = new CopyOnWriteArrayList<>();
    private final List<IActivityPauseCallback> pauseCallbacks = new CopyOnWriteArrayList<>();
    private final List<IActivityStoppedCallback> stoppedCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Read and set only inside the synchronized init, so two racing calls still register a single
     * listener.
     */
    private boolean initialized;

    private ActivityLifecycleManager() {
    }

    public static ActivityLifecycleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers on the application context, so the listener lives as long as the process. The
     * application context must be an Application, or the cast throws.
     */
    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Appending here, and removing only on destroy, keeps the list in creation order.
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Runs over a snapshot of the list, so unregistering inside onActivityResume takes
                // effect from the next event.
                for (IActivityResumeCallback callback : resumeCallbacks) {
                    callback.onActivityResume(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (IActivityPauseCallback callback : pauseCallbacks) {
                    callback.onActivityPause(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                for (IActivityStoppedCallback callback : stoppedCallbacks) {
                    callback.onActivityStopped(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removes by equality, so an activity that is not in the list, because it was
                // created before init, is ignored.
                activities.remove(activity);
            }
        });
    }

    /**
     * The newest living activity of that class, or null.
     */
    public <T extends Activity> T getActivity(Class<T> activityClass) {
        // Walks from the tail so the newest instance wins. For [A#1, B, A#2], asking for A returns
        // A#2.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            // Compares exact classes, so a subclass of activityClass is not returned.
            if (activity.getClass() == activityClass) {
                return activityClass.cast(activity);
            }
        }
        return null;
    }

    /**
     * The activity created before the newest one (the screen under the top one), or null.
     */
    public Activity getPreviousActivity() {
        // For [Main, Chat, Detail] this gives Chat. With fewer than two living activities it gives
        // null.
        return activities.size() < 2 ? null : activities.get(activities.size() - 2);
    }

    public void registerActivityResumeCallback(IActivityResumeCallback callback) {
        // The contains check keeps duplicates out, so each callback runs once per event.
        if (!resumeCallbacks.contains(callback)) {
            resumeCallbacks.add(callback);
        }
    }

    public void unRegisterActivityResumeCallback(IActivityResumeCallback callback) {
        // Removing a callback that was never registered changes nothing.
        resumeCallbacks.remove(callback);
    }

    public void registerActivityPauseCallback(IActivityPauseCallback callback) {
        if (!pauseCallbacks.contains(callback)) {
            pauseCallbacks.add(callback);
        }
    }

    public void unRegisterActivityPauseCallback(IActivityPauseCallback callback) {
        pauseCallbacks.remove(callback);
    }

    public void registerActivityStoppedCallback(IActivityStoppedCallback callback) {
        if (!stoppedCallbacks.contains(callback)) {
            stoppedCallbacks.add(callback);
        }
    }

    public void unRegisterActivityStoppedCallback(IActivityStoppedCallback callback) {
        stoppedCallbacks.remove(callback);
    }
}
