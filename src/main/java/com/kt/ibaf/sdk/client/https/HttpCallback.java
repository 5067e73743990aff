/*
 * Called on the worker thread that fetch runs on, so a callback that touches views must move to
 * the main thread itself.
 */
package com.kt.ibaf.sdk.client.https;

/**
 * The end of an HTTP request, told on the request's own thread: the body of a 200 answer, or the
 * HTTP status (-1 when no answer came) and a message.
 */
public interface HttpCallback {
    void onSuccess(String responseBody);

    void onError(int httpStatusCode, String errorMessage);
}
