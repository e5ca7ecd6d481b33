/*
 * Static entry point shared by the whole SDK. start records the server URL and registers a
 * lifecycle callback that hands each resumed activity, as a weak reference, to the shared tracker.
 * show asks that tracker to open the feedback screen unless it is already up. ShakeActivity reads
 * the tracker, form store, URL, wrap-up flag and branding from these static fields when it is
 * created, so start must run first and setWrapUpMode and setBranding must be called before show
 * for the next form to see them.
 */
package com.syvinor.shake;

import android.app.*;
import android.os.Bundle;

import com.syvinor.shake.internal.CurrentActivityTracker;
import com.syvinor.shake.internal.data.LocalBranding;
import com.syvinor.shake.presentation.FeedbackFormStore;

import java.lang.ref.WeakReference;

public final class Shake {

    private static final CurrentActivityTracker tracker = new CurrentActivityTracker();
    /**
     * One draft store for the whole process, so a saved form outlives the activity that edited it.
     */
    private static final FeedbackFormStore formStore = new FeedbackFormStore();
    private static String serverUrl;
    private static boolean wrapUpMode;
    private static LocalBranding branding;

    public static void start(Application application, String serverUrl) {
        Shake.serverUrl = serverUrl;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // A weak reference keeps the tracker from holding on to a destroyed activity.
                tracker.setActivity(new WeakReference<>(activity));
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void show() {
        if (!tracker.isShakeActivityShown()) {
            tracker.openShakeActivity();
        }
    }

    public static void setWrapUpMode(boolean wrapUpMode) {
        Shake.wrapUpMode = wrapUpMode;
    }

    public static void setBranding(LocalBranding branding) {
        Shake.branding = branding;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static CurrentActivityTracker getTracker() {
        return tracker;
    }

    public static FeedbackFormStore getFormStore() {
        return formStore;
    }

    public static boolean isWrapUpMode() {
        return wrapUpMode;
    }

    public static LocalBranding getBranding() {
        return branding;
    }
}
