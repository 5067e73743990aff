/*
 * Reads the ASM's JSON reply by hand for statusCode, then lets Gson map responseData onto the
 * class the tag names, found by reflection in this package.
 */
package com.kt.ibaf.sdk.client.asm.protocol;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * An ASM response as the client reads it (FIDO UAF ASM API, ASMResponse): the status and the
 * request's result. The tag names the class of the result among this package's classes (e.g.
 * "GetInfoOut"); without a tag, or with one naming no class here, the result is not read.
 */
public class ASMResponse {
    private final String tag;
    private short statusCode;
    private Object responseData;

    public ASMResponse(String tag) {
        this.tag = tag;
    }

    public void fromJSON(String json) throws Exception {
        JsonObject response = JsonParser.parseString(json).getAsJsonObject();
        // statusCode must be present: without it get returns null and getAsShort throws, and
        // fromJSON passes that to its caller.
        statusCode = response.get("statusCode").getAsShort();
        JsonElement data = response.get("responseData");
        Class<?> type = dataClass();
        // Tag "GetInfoOut" makes responseData a GetInfoOut, which callers cast back from
        // getResponseData; a missing data member also leaves it null.
        responseData = (data == null || type == null) ? null : new Gson().fromJson(data, type);
    }

    private Class<?> dataClass() {
        if (tag == null || tag.isEmpty()) {
            return null;
        }
        try {
            // A tag naming no class gives null here instead of an exception, so fromJSON still
            // reads the status.
            return Class.forName(ASMResponse.class.getPackage().getName() + "." + tag);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public short getStatusCode() {
        return statusCode;
    }

    public Object getResponseData() {
        return responseData;
    }
}
