package com.bradavan.heater.utils;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The open activities, in the order they were created; BaseActivity adds and removes them.
 */
public class Activitystack {
    private static ArrayList<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Iterates over a copy, because finishing may lead to removeActivity changing the list.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Cleared now, because each onDestroy removal comes later.
        activities.clear();
    }

    /**
     * The activity on top, the one the user sees; null when none is open.
     */
    public static Activity getFirstActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
