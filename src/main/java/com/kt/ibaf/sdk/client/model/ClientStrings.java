/*
 * Immutable holder of the three strings given; the constructor checks nothing, so any of them may
 * be null.
 */
package com.kt.ibaf.sdk.client.model;

/**
 * A request to the UAF client: the operation (discovery or a UAF operation), the UAFMessage JSON
 * and the channel bindings JSON (FIDO UAF Application API).
 */
public class ClientStrings {
    private final String operationName;
    private final String message;
    private final String channel;

    public ClientStrings(String operationName, String message, String channel) {
        this.operationName = operationName;
        this.message = message;
        this.channel = channel;
    }

    public String getOperationName() {
        return operationName;
    }

    public String getMessage() {
        return message;
    }

    public String getChannel() {
        return channel;
    }
}
