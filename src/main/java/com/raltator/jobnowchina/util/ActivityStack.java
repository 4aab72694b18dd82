/*
 * A process-wide singleton list of activities, newest last, guarded by the instance lock. Every
 * read or change of the list happens while holding that lock. finish() is called only after the
 * lock is released, so no lock is held while the activities react. getTopActivity and hasActivity
 * skip activities that are already finishing, so a screen that has been closed but not yet
 * destroyed is not treated as open.
 */
package com.raltator.jobnowchina.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The app's own record of its open activities, in the order they were created. BaseActivity
 * pushes itself in onCreate and removes itself in onDestroy. The finish methods take the
 * activities off the record at once, so two finishTopActivity() calls in a row close the top two
 * screens even before either has been destroyed.
 */
public final class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    /**
     * Holds strong references until removeActivity or a finish method drops them.
     */
    private final LinkedList<Activity> activities = new LinkedList<Activity>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void pushActivity(Activity activity) {
        if (activity != null) {
            // Removing first means pushing an activity that is already listed moves it to the top
            // instead of listing it twice.
            activities.remove(activity);
            activities.addLast(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        // Removing an activity that is not listed, for example one a finish method already
        // dropped, does nothing.
        activities.remove(activity);
    }

    /**
     * The most recently created activity that is not finishing; if all are finishing, the most
     * recent one; null when none is open.
     */
    public synchronized Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i);
            if (!a.isFinishing()) {
                return a;
            }
        }
        // Reached only when the list is empty or every activity in it is finishing.
        return activities.isEmpty() ? null : activities.getLast();
    }

    /** Finishes the top activity (see getTopActivity) and drops it from the record. */
    public void finishTopActivity() {
        Activity top;
        synchronized (this) {
            // The lock is reentrant, so calling the synchronized getTopActivity while holding it
            // is allowed.
            top = getTopActivity();
            if (top == null) {
                return;
            }
            activities.remove(top);
        }
        top.finish();
    }

    /** Finishes every open activity. */
    public void finishAll() {
        List<Activity> all;
        synchronized (this) {
            all = new ArrayList<Activity>(activities);
            activities.clear();
        }
        // Newest first, so the screens close from the top downwards.
        for (int i = all.size() - 1; i >= 0; i--) {
            all.get(i).finish();
        }
    }

    /**
     * Finishes every activity whose class is neither keep nor keep2 (either may be null). The
     * kept activities stay open and keep their order.
     */
    public void finishActivitiesExcept(Class<?> keep, Class<?> keep2) {
        List<Activity> toFinish = new ArrayList<Activity>();
        synchronized (this) {
            for (Activity a : activities) {
                Class<?> c = a.getClass();
                // Classes are compared exactly, so a subclass of keep is still finished. With both
                // arguments null, every activity is finished.
                if (c != keep && c != keep2) {
                    toFinish.add(a);
                }
            }
            activities.removeAll(toFinish);
        }
        for (int i = toFinish.size() - 1; i >= 0; i--) {
            toFinish.get(i).finish();
        }
    }

    /** True if an activity of exactly this class is open and not finishing. */
    public synchronized boolean hasActivity(Class<?> activityClass) {
        for (Activity a : activities) {
            if (a.getClass() == activityClass && !a.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
