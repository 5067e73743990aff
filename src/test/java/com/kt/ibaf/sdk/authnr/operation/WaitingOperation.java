/*
 * A test double for the operation the router hands authenticator results to. install() builds one
 * and writes it by reflection into the private "operation" field of the OperationRouter singleton,
 * replacing whatever was there. Every later handleResult call appends "requestCode:value" to the
 * public results list, so tests can check both the order and the values of the reports; start and
 * sendResult do nothing.
 */
package com.kt.ibaf.sdk.authnr.operation;

import android.os.Bundle;

import com.xshield.dc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: an operation waiting in the router for an authenticator screen; it records the
 * mode and status each screen hands back.
 */
public class WaitingOperation implements Operation {
    public final List<String> results = new ArrayList<>();

    public static WaitingOperation install() throws Exception {
        WaitingOperation operation = new WaitingOperation();
        Field field = OperationRouter.class.getDeclaredField("operation");
        field.setAccessible(true);
        field.set(OperationRouter.getInstance(), operation);
        return operation;
    }

    @Override
    public void start() {
    }

    @Override
    public void handleResult(int requestCode, Bundle bundle) {
        // The value is the short the bundle holds under the key dc returns; an absent key reads as
        // 0.
        results.add(requestCode + ":" + bundle.getShort(dc.ȒƏˎ͌(-871481739)));
    }

    @Override
    public void sendResult() {
    }
}
