/*
 * Wraps an activity in a weak reference, so getActivity returns it while something else still
 * holds it and returns null once it has been collected.
 */
package com.uelink.game;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the game's activity weakly, so a finished activity is not kept alive. Callers check
 * getActivity for null.
 */
public class ActivityHolder {
    private final WeakReference<Activity> activityRef;

    public ActivityHolder(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activityRef.get();
    }
}
