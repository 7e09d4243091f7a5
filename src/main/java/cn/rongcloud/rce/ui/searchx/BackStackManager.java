/*
 * Keeps its own stack of fragment entries beside a FragmentManager, so screens in container views
 * can be pushed, popped, or cut back to a tagged entry. push records an entry and also adds the
 * transaction to the FragmentManager back stack. insertAt and both pop methods change only the
 * recorded stack and then replace the container with the new top fragment. Each of these calls
 * notifies the registered listeners later, through a Handler.
 */
package cn.rongcloud.rce.ui.searchx;

import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

public class BackStackManager {

    private FragmentManager fragmentManager;

    /**
     * The recorded stack, bottom at index 0 and top at the last index; only push, insertAt and the
     * pop methods change it.
     */
    private Vector<StackEntry> fragmentVector = new Vector<>();

    /**
     * Created on the first addOnBackStackChangedListener call; null means no listener was ever
     * registered.
     */
    private ArrayList<FragmentManager.OnBackStackChangedListener> onBackStackChangedListeners;
    /**
     * Created on the first report that has listeners, so it is bound to the Looper of that calling
     * thread.
     */
    private Handler handler;

    public BackStackManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void addOnBackStackChangedListener(FragmentManager.OnBackStackChangedListener listener) {
        if (onBackStackChangedListeners == null) {
            onBackStackChangedListeners = new ArrayList<>();
        }
        onBackStackChangedListeners.add(listener);
    }

    public void removeOnBackStackChangedListener(FragmentManager.OnBackStackChangedListener listener) {
        if (onBackStackChangedListeners != null) {
            onBackStackChangedListeners.remove(listener);
        }
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public int backStackEntryCount() {
        // Counts recorded entries only, so fragments shown through add are not included.
        return fragmentVector == null ? 0 : fragmentVector.size();
    }

    /**
     * Replaces the container's content without recording an entry or touching the back stack, so
     * top and pop ignore it and no listener is told.
     */
    public void add(@IdRes int containerViewId, Fragment fragment) {
        fragmentManager.beginTransaction().replace(containerViewId, fragment).commitAllowingStateLoss();
    }

    public void push(@IdRes int containerViewId, Fragment fragment, String tag) {
        fragmentManager.beginTransaction().replace(containerViewId, fragment, tag)
                .addToBackStack(tag).commitAllowingStateLoss();
        // The entry is built after the commit, so arguments that make StackEntry throw still leave
        // the transaction committed but not recorded.
        StackEntry entry = new StackEntry(fragment, containerViewId, tag);
        fragmentVector.addElement(entry);
        reportBackStackChanged();
    }

    /**
     * Returns null when nothing has been recorded.
     */
    public Fragment top() {
        if (!fragmentVector.isEmpty()) {
            return fragmentVector.get(fragmentVector.size() - 1).fragment;
        }
        return null;
    }

    /**
     * Truncates at the first entry matching both tag and container: with excludeTag false the
     * match stays, with true it is dropped too, then the new entry is appended. For [A,B,C] and
     * afterTag B that gives [A,B,N] or [A,N]. With no match the index stays -1, so excludeTag
     * false clears everything to [N], while true leaves the stack untouched and gives [A,B,C,N].
     */
    public void insertAt(String afterTag, @IdRes int containerViewId, String newTag, Fragment fragment, boolean excludeTag) {
        int index = -1;
        for (int i = 0; i < fragmentVector.size(); i++) {
            StackEntry entry = fragmentVector.get(i);
            if (TextUtils.equals(entry.tag, afterTag)
                    && entry.containerViewId == containerViewId) {
                index = i;
                break;
            }
        }

        if (!excludeTag) {
            index += 1;
        }

        // remove entries from index on
        if (index >= 0 && index < fragmentVector.size()) {
            fragmentVector.subList(index, fragmentVector.size()).clear();
        }
        StackEntry entry = new StackEntry(fragment, containerViewId, newTag);
        fragmentVector.add(entry);
        // Unlike push, this transaction is not added to the FragmentManager back stack.
        fragmentManager.beginTransaction().replace(containerViewId, fragment, newTag)
                .commitAllowingStateLoss();
        reportBackStackChanged();
    }

    public boolean pop() {
        // At least one entry is kept; with zero or one entry nothing changes and false is
        // returned.
        if (fragmentVector.size() > 1) {
            fragmentVector.removeElementAt(fragmentVector.size() - 1);
            // The new top is shown again by putting it back in its own container.
            StackEntry entry = fragmentVector.get(fragmentVector.size() - 1);
            fragmentManager.beginTransaction()
                    .replace(entry.containerViewId, entry.fragment,
                            entry.tag).commitAllowingStateLoss();
            reportBackStackChanged();
            return true;
        }
        return false;
    }

    /**
     * Truncates like insertAt but matches on tag alone, in any container, and appends nothing.
     */
    public boolean pop(String afterTag, boolean excludeTag) {
        int index = -1;
        for (int i = 0; i < fragmentVector.size(); i++) {
            StackEntry entry = fragmentVector.get(i);
            if (TextUtils.equals(entry.tag, afterTag)) {
                index = i;
                break;
            }
        }

        if (!excludeTag) {
            index += 1;
        }
        // remove entries from index on
        if (index >= 0 && index < fragmentVector.size()) {
            fragmentVector.subList(index, fragmentVector.size()).clear();
        }
        // For example [A,B] with afterTag A and excludeTag true clears everything, so no
        // transaction or report follows.
        if (fragmentVector.isEmpty()) {
            return false;
        }
        StackEntry entry = fragmentVector.get(fragmentVector.size() - 1);
        fragmentManager.beginTransaction()
                .replace(entry.containerViewId, entry.fragment, entry.tag).commitAllowingStateLoss();
        reportBackStackChanged();
        return true;
    }

    /**
     * Equality uses container and tag only, so two entries for different fragments under the same
     * tag and container are equal.
     */
    private static class StackEntry {

        Fragment fragment;

        @IdRes
        int containerViewId;

        String tag;

        public StackEntry(Fragment fragment, int containerViewId, String tag) {

            // Rejects a null fragment, a non-positive container id or an empty tag.
            if (fragment == null || containerViewId <= 0 || TextUtils.isEmpty(tag)) {
                throw new IllegalArgumentException();
            }

            this.fragment = fragment;
            this.containerViewId = containerViewId;
            this.tag = tag;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            StackEntry that = (StackEntry) o;
            return containerViewId == that.containerViewId &&
                    Objects.equals(tag, that.tag);
        }

        @Override
        public int hashCode() {
            return Objects.hash(containerViewId, tag);
        }
    }

    /**
     * Returns before creating the Handler when no one listens. Otherwise each change posts one
     * runnable, so listeners run after the current call has returned, not inside it.
     */
    private void reportBackStackChanged() {
        if (onBackStackChangedListeners == null || onBackStackChangedListeners.isEmpty()) {
            return;
        }

        if (handler == null) {
            handler = new Handler();
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                // Listeners are iterated when the message runs, not when it is posted. A copy is
                // iterated, so a listener may remove itself from inside onBackStackChanged.
                for (Iterator<FragmentManager.OnBackStackChangedListener> iterator = new ArrayList<>(onBackStackChangedListeners).iterator(); iterator.hasNext(); ) {
                    FragmentManager.OnBackStackChangedListener listener = iterator.next();
                    listener.onBackStackChanged();
                }
            }
        });
    }
}
