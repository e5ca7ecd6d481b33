/*
 * Keeps a weak reference to the most recently reported activity other than ShakeActivity, and
 * whether ShakeActivity is the one currently reported, so the feedback screen can be launched from
 * the host activity and that activity's name read. setActivity must be fed each newly shown
 * activity; every other method only reads that state.
 */
package com.syvinor.shake.internal;

import android.app.Activity;
import android.content.Intent;

import com.syvinor.shake.presentation.ShakeActivity;

import java.lang.ref.WeakReference;

public class CurrentActivityTracker implements ActivityTracker {

    private WeakReference<Activity> activityRef;
    private boolean shakeActivityVisible = false;

    public void setActivity(WeakReference<Activity> activity) {
        // ShakeActivity itself is never stored, so the host activity stays referenced
        if (activity != null && activity.get() != null && !activity.get().getClass().getSimpleName().equals(ShakeActivity.class.getSimpleName())) {
            activityRef = activity;
        }
        if (activity != null && activity.get() != null) {
            // Both checks compare simple class names, and a null or already cleared reference
            // leaves both fields unchanged.
            shakeActivityVisible = activity.get().getClass().getSimpleName().equals(ShakeActivity.class.getSimpleName());
        }
    }

    @Override
    public void openShakeActivity() {
        if (activityRef != null && activityRef.get() != null) {
            Intent intent = new Intent(activityRef.get(), ShakeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityRef.get().startActivity(intent);
        }
    }

    @Override
    public String getActivityName() {
        // With nothing tracked, or once the activity has been collected, the name stays empty.
        String activityName = "";
        if (activityRef != null && activityRef.get() != null) {
            activityName = activityRef.get().getClass().getSimpleName();
        }
        return activityName;
    }

    @Override
    public boolean isShakeActivityShown() {
        return shakeActivityVisible;
    }

    @Override
    public WeakReference<Activity> getActivity() {
        return activityRef;
    }

}
