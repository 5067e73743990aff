/*
 * Built by setting a status and, optionally, data, then serialized as a whole by toJson through
 * DJsonParser.
 */
package com.kt.ibaf.sdk.asm.uaf.asm.api;

import com.kt.ibaf.sdk.common.DJsonParser;

/**
 * An ASM response as the ASM writes it (FIDO UAF ASM API, ASMResponse): the status and, on
 * success, the request's result.
 */
public class ASMResponse<T> {
    /**
     * An unset status stays 0, and responseData stays null when a request sends no data.
     */
    private short statusCode;
    private T responseData;

    public void setStatusCode(short statusCode) {
        this.statusCode = statusCode;
    }

    public void setResponseData(T responseData) {
        this.responseData = responseData;
    }

    public String toJson() {
        return DJsonParser.toJson(this);
    }
}
