/*
 * Keeps the Application and, in static fields, the activity most recently created, started or
 * resumed, updated by lifecycle callbacks that keep registers. Until keep runs, both getters
 * return null, and getCurrentActivity returns null again once the tracked activity is destroyed.
 */
package com.talratia.taz.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** The application and its activity in front, kept by the app from its onCreate. */
public final class ActivityHolder {

    private static Application application;
    private static Activity currentActivity;

    private ActivityHolder() {
    }

    public static void keep(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            // Pausing or stopping leaves the field set, so the activity returned may already be in
            // the background.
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
                // Only the tracked activity clears the field, so an older activity destroyed after
                // a newer one resumed leaves the newer one in place.
                if (activity == currentActivity) {
                    currentActivity = null;
                }
            }
        });
    }

    public static Application getApplication() {
        return application;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }
}
