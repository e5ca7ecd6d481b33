/*
 * Contract for the object that follows the current activity and opens the feedback screen from it.
 */
package com.syvinor.shake.internal;

import android.app.Activity;

import java.lang.ref.WeakReference;

public interface ActivityTracker {

    void openShakeActivity();

    String getActivityName();

    boolean isShakeActivityShown();

    WeakReference<Activity> getActivity();
}
