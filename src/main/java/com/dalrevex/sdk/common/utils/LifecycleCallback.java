/*
 * Tracks the current Activity, a shared application Context and a count of started activities by
 * listening to Activity lifecycle events; the callbacks run only once CREATE is registered with
 * the Application. init sets the same current activity and context directly.
 */
package com.dalrevex.sdk.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class LifecycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * Shared instance; applicationContext is static, so every instance reads and writes the same
     * value.
     */
    public static final LifecycleCallback CREATE = new LifecycleCallback();
    private Activity currentActivity;
    private int activityCount;
    private static Context applicationContext;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 优先返回已保存的ApplicationContext，
     * 为空时取当前Activity#getApplicationContext
     */
    public Context getApplicationContext() {
        // With no stored context the current activity's application context is returned but not
        // saved; with neither, null.
        if (applicationContext == null) {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                return currentActivity.getApplicationContext();
            }
        }
        return applicationContext;
    }

    public void init(Activity currentActivity, Context context) {
        this.currentActivity = currentActivity;
        LifecycleCallback.applicationContext = context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.currentActivity = activity;
        applicationContext = activity.getApplicationContext();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Each start is paired with a stop below, so the count is the number of activities
        // currently started.
        this.activityCount++;
        this.currentActivity = activity;
        applicationContext = activity.getApplicationContext();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
        applicationContext = activity.getApplicationContext();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.activityCount--;
    }

    public boolean appIsBackground(){
        // Also true before any activity has started or when the callbacks are not registered.
        return this.activityCount == 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
