/*
 * Tracks the current activity through a weak reference and relays each lifecycle callback, without
 * the activity, to every added listener. It hears callbacks only once it is registered with the
 * Application. Listeners stay for good, since there is no way to remove one.
 */
package com.cytenia.base.api.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered with the Application: keeps the current activity and tells the listeners of each
 * activity callback.
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityLifecycleManager instance = new ActivityLifecycleManager();
    /**
     * Copy-on-write, so a listener added during a callback does not break the loop; it is first
     * called for the next event. Adding the same listener twice makes it run twice.
     */
    private final List<ActivityLifecycleAdapter> listeners = new CopyOnWriteArrayList<>();
    /**
     * Weak, so a finished activity can still be garbage-collected, and getActivity then gives
     * null.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);

    private ActivityLifecycleManager() {}

    public static ActivityLifecycleManager getInstance() {
        return instance;
    }

    public void addActivityLifecycleListener(ActivityLifecycleAdapter listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * The activity last created or resumed, or null when none is alive.
     */
    public Activity getActivity() {
        return current.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
        for (ActivityLifecycleAdapter l : listeners) l.onCreate();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityLifecycleAdapter l : listeners) l.onStart();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
        for (ActivityLifecycleAdapter l : listeners) l.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleAdapter l : listeners) l.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityLifecycleAdapter l : listeners) l.onStop();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity clears the reference, so destroying a background activity
        // keeps the resumed one.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
        for (ActivityLifecycleAdapter l : listeners) l.onDestroy();
    }
}
