/*
 * Runs SDK work on one lazily created daemon thread. HttpRequester and its callbacks use this
 * thread, so a slow task delays every later one.
 */
package com.cytenia.base;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's one background thread: tasks run in the order they are posted.
 */
public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();
    private ScheduledExecutorService executor;

    private TaskExecutor() {}

    public static TaskExecutor getInstance() {
        return instance;
    }

    public synchronized void init() {
        if (executor == null) {
            // A daemon thread does not keep the JVM from exiting, and the fixed name makes the
            // thread easy to spot in thread dumps.
            executor = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "cytenia-task");
                t.setDaemon(true);
                return t;
            });
        }
    }

    public void execute(Runnable runnable) {
        // Calling init here means posting still works before an explicit init.
        init();
        executor.execute(wrap(runnable));
    }

    public void executeDelayed(Runnable runnable, long delayInMillis) {
        init();
        // A delayed task runs on the same thread, once it is due and any task ahead of it has
        // finished.
        executor.schedule(wrap(runnable), delayInMillis, TimeUnit.MILLISECONDS);
    }

    // A failing task is logged, and the thread goes on with the next one.
    private static Runnable wrap(Runnable runnable) {
        return () -> {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                com.cytenia.base.common.utils.LogUtils.e("com.cytenia.base.TaskExecutor", "task failed: " + e);
            }
        };
    }
}
