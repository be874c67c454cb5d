/*
 * Keeps one process-wide record of the last resumed activity through soft references, fed by the
 * application's lifecycle callbacks: a resume passes the activity, a stop passes null.
 * getCurrentActivity returns that activity until the garbage collector clears it.
 */
package com.valmetor.gbpassenger;

import android.app.Activity;

import java.lang.ref.SoftReference;

public class ActivityTracker {
    private SoftReference<android.app.Activity> resumedActivity;
    private SoftReference<android.app.Activity> latestActivity;

    private int activityCount = 0;

    /**
     * Holder idiom: the instance is built when getInstance first loads this nested class, and
     * class initialization makes that happen once.
     */
    private static class Holder {
        private static ActivityTracker instance = new ActivityTracker();
    }

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return ActivityTracker.Holder.instance;
    }

    public void onActivityChanged(android.app.Activity activity) {
        if (null == activity) {
            // stop
            if (activityCount < 0) {
                activityCount = 0;
            }
            activityCount--;
        } else {
            // resume
            this.resumedActivity = new SoftReference<Activity>(activity);

            if (activityCount < 0) {
                activityCount = 0;
            }
            activityCount++;
        }

        this.latestActivity = new SoftReference<Activity>(activity);
    }

    public Activity getCurrentActivity() {
        // A stop does not clear resumedActivity, so this can still return an activity that has
        // since stopped.
        if (null != resumedActivity && null != resumedActivity.get()) {
            return resumedActivity.get();
        }

        return null;
    }
}
