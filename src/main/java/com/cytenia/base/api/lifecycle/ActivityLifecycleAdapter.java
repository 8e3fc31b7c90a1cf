/*
 * Every callback is an empty default, and none receives the activity; use
 * ActivityLifecycleManager.getActivity to get it.
 */
package com.cytenia.base.api.lifecycle;

/**
 * An activity lifecycle listener; override the callbacks you need.
 */
public abstract class ActivityLifecycleAdapter {
    public void onCreate() {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}
}
