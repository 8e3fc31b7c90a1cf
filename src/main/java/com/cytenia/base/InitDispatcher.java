/*
 * Lets exactly one InitCallback run per process, using a flag that is set under a lock.
 */
package com.cytenia.base;

/**
 * Runs the SDK's one-time init steps. The first register runs its callback at once; a later one
 * throws IllegalStateException, since those steps have already run in this process.
 */
public class InitDispatcher {
    private static final InitDispatcher instance = new InitDispatcher();
    private boolean dispatched;

    private InitDispatcher() {}

    public static InitDispatcher getInstance() {
        return instance;
    }

    public void register(InitCallback callback) {
        synchronized (this) {
            if (dispatched) {
                throw new IllegalStateException("init steps already dispatched");
            }
            dispatched = true;
        }
        // The callback runs outside the lock. The flag is already set, so even a failing callback
        // blocks any later register.
        callback.onInit();
    }
}
