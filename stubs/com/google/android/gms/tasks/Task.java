// Stand-in for Google Play services Tasks' Task: listeners run on the main looper; one bound to an activity is dropped once it stops.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    synchronized void complete(TResult r, Exception e) {
        if (complete)
            throw new IllegalStateException("Task is already complete");
        complete = true;
        result = r;
        exception = e;
        for (OnCompleteListener<TResult> l : listeners)
            post(l);
        listeners.clear();
    }

    /**
     * The Play services Task also answers false for a canceled task; this stub has no
     * cancellation.
     */
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public synchronized TResult getResult() {
        if (!complete)
            throw new IllegalStateException("Task is not yet complete");
        // Play services throws RuntimeExecutionException, a RuntimeException subclass, here; this
        // plain RuntimeException escapes a catch for that subclass.
        if (exception != null)
            throw new RuntimeException(exception);
        return result;
    }

    public synchronized <X extends Throwable> TResult getResult(Class<X> type) throws X {
        if (type.isInstance(exception))
            throw type.cast(exception);
        return getResult();
    }

    public synchronized Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        if (complete)
            post(listener);
        else
            listeners.add(listener);
        return this;
    }

    /** The listener is dropped once the activity stops before the task's result reaches it. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(new Bound<>(activity, listener));
    }

    private void post(OnCompleteListener<TResult> l) {
        new Handler(Looper.getMainLooper()).post(() -> l.onComplete(this));
    }

    private static class Bound<T> implements OnCompleteListener<T>, Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private OnCompleteListener<T> listener;

        Bound(Activity activity, OnCompleteListener<T> listener) {
            this.activity = activity;
            this.listener = listener;
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }

        @Override
        public void onComplete(Task<T> task) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            if (listener != null)
                listener.onComplete(task);
        }

        @Override
        public void onActivityStopped(Activity a) {
            if (a == activity) {
                listener = null;
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }

        @Override public void onActivityCreated(Activity a, Bundle b) {}
        @Override public void onActivityStarted(Activity a) {}
        @Override public void onActivityResumed(Activity a) {}
        @Override public void onActivityPaused(Activity a) {}
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        @Override public void onActivityDestroyed(Activity a) {}
    }
}
