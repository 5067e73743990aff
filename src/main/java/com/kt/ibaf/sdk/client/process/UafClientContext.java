/*
 * Holds, in one process-wide instance, the single request waiting on the ASMs and the one listener
 * for every result. A caller sets the listener, then stores the activity and request with
 * setPendingRequest. The client reads them back through the getters. deliverResult clears both,
 * marks StateManager idle and only then calls the listener.
 */
package com.kt.ibaf.sdk.client.process;

import android.app.Activity;

import com.kt.ibaf.sdk.client.model.ClientStrings;
import com.kt.ibaf.sdk.common.StateManager;

/**
 * The caller's side of the UAF client: the request that waits until the ASMs have told what they
 * hold (GetInfo, GetRegistrations), and the listener that receives every result: the UAF status
 * (StatusCodes), nothing, and the response UAFMessage JSON (null on an error or without one).
 */
public final class UafClientContext {
    public interface ResultListener {
        void onResult(String status, Object extra, String uafMessage);
    }

    private static final UafClientContext INSTANCE = new UafClientContext();

    /**
     * Set and cleared together with pendingRequest, so a second setPendingRequest before a result
     * replaces the first request and its activity.
     */
    private Activity pendingContext;
    private ClientStrings pendingRequest;
    /**
     * Kept across results, so every deliverResult reaches whichever listener was set last, until
     * another replaces it.
     */
    private ResultListener listener;

    private UafClientContext() {
    }

    public static UafClientContext getInstance() {
        return INSTANCE;
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    /** Keeps the request to go on with once the ASMs' registrations are in. */
    public void setPendingRequest(Activity context, ClientStrings request) {
        pendingContext = context;
        pendingRequest = request;
    }

    public Activity getPendingContext() {
        return pendingContext;
    }

    public ClientStrings getPendingRequest() {
        return pendingRequest;
    }

    public String getPendingMessage() {
        return pendingRequest != null ? pendingRequest.getMessage() : null;
    }

    /** Ends the pending request with its result. */
    public void deliverResult(String status, Object extra, String uafMessage) {
        // Cleared before the listener runs, so a listener that starts a new request with
        // setPendingRequest keeps that request instead of having it wiped afterwards.
        pendingContext = null;
        pendingRequest = null;
        StateManager.getInstance().setBusy(false);
        if (listener != null) {
            listener.onResult(status, extra, uafMessage);
        }
    }
}
