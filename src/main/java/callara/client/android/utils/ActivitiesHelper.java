/*
 * Keeps a process-wide, ordered record of open activities, so any code can find the top one or a
 * particular one and finish groups of them. One lazily created instance holds a single LinkedList,
 * and every method synchronizes on that instance. Lookups match on the exact runtime class, so a
 * subclass never counts as its parent class. The close methods only call finish(); the list
 * shrinks later, when each activity is removed on destruction.
 */
package callara.client.android.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The stack of the app's open activities, bottom first. BaseActivity adds each activity when it
 * is created and removes it when it is destroyed, so an activity that was asked to finish stays in
 * the stack until then.
 */
public class ActivitiesHelper {

    /**
     * The holder class is loaded only on the first call, so the instance is created then, and
     * class initialization makes that creation thread-safe without locking.
     */
    public static ActivitiesHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final ActivitiesHelper INSTANCE = new ActivitiesHelper();
    }

    /**
     * Order is insertion order: index 0 is the oldest activity and getLast() is the newest.
     */
    private final LinkedList<Activity> mActivities = new LinkedList<Activity>();

    private ActivitiesHelper() {
    }

    public synchronized void addActivity(Activity activity) {
        // Adding the same activity twice leaves a single entry, so one removeActivity always
        // clears it.
        if (activity != null && !mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * The activity on top of the stack, or null when none is open.
     */
    public synchronized Activity getTopActivity() {
        return mActivities.isEmpty() ? null : mActivities.getLast();
    }

    /**
     * The activity just below the top one, or null.
     */
    public synchronized Activity getSecondActivity() {
        int size = mActivities.size();
        // With the stack [A, B, C], size is 3 and index 1 gives B. With fewer than two entries
        // there is no second activity.
        return size < 2 ? null : mActivities.get(size - 2);
    }

    public synchronized boolean hasActivity(Class<?> clazz) {
        for (Activity activity : mActivities) {
            if (activity.getClass() == clazz) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every open activity of the class, bottom first, or null when there is none.
     */
    public synchronized List<Activity> getTargetActivity(Class<?> clazz) {
        List<Activity> result = null;
        for (Activity activity : mActivities) {
            if (activity.getClass() == clazz) {
                if (result == null) {
                    result = new ArrayList<Activity>();
                }
                result.add(activity);
            }
        }
        return result;
    }

    /**
     * The topmost open activity of the class, or null.
     */
    public synchronized Activity getTopTargetActivity(Class<?> clazz) {
        // Matching by class name gives the same result as matching by class object for classes
        // from the app's single loader.
        return clazz == null ? null : getTopTargetActivity(clazz.getName());
    }

    /**
     * The topmost open activity whose class has this full name, or null.
     */
    public synchronized Activity getTopTargetActivity(String className) {
        // Walks from the newest entry down, so the first match is the topmost.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (activity.getClass().getName().equals(className)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every activity above the target, which stays open. Nothing is closed when the
     * target is not in the stack.
     */
    public synchronized void closeToTarget(Activity target) {
        int index = mActivities.indexOf(target);
        if (index < 0) {
            return;
        }
        // Example: with the stack [A, B, C, D] and target B, the index is 1 and C and D are
        // finished. The sublist is copied so that the loop does not depend on the live list while
        // finish() runs.
        for (Activity activity : new ArrayList<Activity>(mActivities.subList(index + 1, mActivities.size()))) {
            activity.finish();
        }
    }

    /**
     * Finishes every open activity of the class.
     */
    public synchronized void closeTarget(Class<?> clazz) {
        // Iterates over a copy so that a removal during finishing cannot break the loop.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            if (activity.getClass() == clazz) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every open activity that is not of the class.
     */
    public synchronized void closeExcept(Class<?> clazz) {
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            if (activity.getClass() != clazz) {
                activity.finish();
            }
        }
    }

    public synchronized void closeAll() {
        // Finishes from the bottom up over a snapshot. Entries stay until each activity is
        // destroyed.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            activity.finish();
        }
    }
}
