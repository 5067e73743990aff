/*
 * One process-wide flag, volatile so that a change made on one thread, such as the clear in
 * UafClientContext.deliverResult, is seen at once by readers on other threads.
 */
package com.kt.ibaf.sdk.common;

/**
 * Whether a UAF operation is under way: set while the chosen authenticators work on a request,
 * cleared when its result is handed back.
 */
public final class StateManager {
    private static final StateManager INSTANCE = new StateManager();

    private volatile boolean busy;

    private StateManager() {
    }

    public static StateManager getInstance() {
        return INSTANCE;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }
}
